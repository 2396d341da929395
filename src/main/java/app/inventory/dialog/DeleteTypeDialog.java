/*
 * A bottom-anchored dialog that offers the two delete types and reports the choice to an
 * OnDeleteActionListener. Callers get the shared instance, set a listener and show it. The dialog
 * needs its Activity from onAttach before onCreateDialog builds the content view. Every button
 * closes the dialog; the two delete buttons notify the listener first.
 */
package app.inventory.dialog;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dratavia.poststation.R;

import app.listeners.ViewClickListener;
import app.util3.DensityUtil;

/**
 * 删除单个快件的类型，单个删除还是 彻底删除
 */
public class DeleteTypeDialog extends DialogFragment {

    /**
     * One instance is shared by every caller until it is destroyed with its host. A listener set by
     * one caller stays in place until another caller replaces it.
     */
    private static DeleteTypeDialog instance;

    private TextView deleteButton;
    private TextView allDeleteButton;
    private TextView cancelButton;
    private Activity activity;

    private OnDeleteActionListener listener;

    public synchronized static DeleteTypeDialog getInstance() {
        // synchronized stops two threads from each creating an instance when none exists yet.
        if (instance == null) {
            instance = new DeleteTypeDialog();
        }
        return instance;
    }

    /**
     * Both delete buttons notify the listener first and then call dismiss(). A missing listener only
     * skips the callback.
     */
    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete:
                    if (listener != null) {
                        listener.onDelete();
                    }
                    dismiss();
                    break;
                case R.id.tv_all_delete:
                    if (listener != null) {
                        listener.onAllDelete();
                    }
                    dismiss();
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // activity comes from onAttach, which the fragment lifecycle runs before this, so it is
        // already set here.
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and a touch outside both close the dialog without calling the listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(createView());
        return dialog;
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(clickListener);
        allDeleteButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    private void bindViews(View rootView) {
        deleteButton = rootView.findViewById(R.id.tv_delete);
        allDeleteButton = rootView.findViewById(R.id.tv_all_delete);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
    }

    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.inventory_delete_type_dialog, null);
        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the host window, not the dialog's window, to keep the soft keyboard hidden.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points here, so a different instance stored
        // meanwhile is left in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Size and gravity are applied on each resume, after the dialog window exists: full width,
        // 120 dp tall converted to pixels by DensityUtil, and pinned to the bottom.
        int height = DensityUtil.dp2px(activity, 120.0F);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setLayout(ActionBar.LayoutParams.MATCH_PARENT, height);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * onDelete and onAllDelete match the tv_delete and tv_all_delete buttons; cancel has no
     * callback.
     */
    public interface OnDeleteActionListener {
        void onDelete();

        void onAllDelete();
    }

    /**
     * Passing null leaves the buttons only dismissing the dialog.
     */
    public void setListener(OnDeleteActionListener listener) {
        this.listener = listener;
    }
}
