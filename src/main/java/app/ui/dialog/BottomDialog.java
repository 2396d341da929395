/*
 * Shows a caller-supplied view in a full-width dialog whose window gravity comes from a builder,
 * centered by default. Builder.build goes through create and then the static build, which copy the
 * view and gravity into a new fragment. onCreateDialog makes the Dialog lazily and stores it, so
 * later calls return the same instance. onAttach stores the host activity that onCreate and
 * onCreateDialog need, and onDetach clears it.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dratavia.poststation.R;

public class BottomDialog extends DialogFragment {

    public View contentView;
    public Activity activity;
    public int gravity;

    public Dialog dialog;

    public static class Builder {
        public View view;
        public int gravity = Gravity.CENTER;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * This path leaves activity unset; it is filled only when the fragment is attached.
         */
        public BottomDialog build() {
            return BottomDialog.create(this);
        }

        public static View getView(Builder builder) {
            return builder.view;
        }

        public static int getGravity(Builder builder) {
            return builder.gravity;
        }
    }


    public static BottomDialog create(Builder builder) {
        return build(builder);
    }

    public static BottomDialog build(Builder builder) {
        BottomDialog dialog = new BottomDialog();
        dialog.contentView = Builder.getView(builder);
        dialog.gravity = Builder.getGravity(builder);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built once per fragment instance. If the same instance is shown again, it
        // gets back the stored Dialog with contentView already attached.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.Dialog_Bottom);
            //去除标题栏，需要在setContentView()之前调用
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(contentView);
        }
        return dialog;
    }

    public boolean isShowing() {
        // Returns false until onCreateDialog has created the dialog.
        if (dialog == null) {
            return false;
        } else {
            return dialog.isShowing();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window dialogWindow = getDialog().getWindow();
        // The builder's gravity is applied again on every resume.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(gravity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) there is no content: it goes away.
        if (contentView == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
        // This changes the host activity's window, not the dialog's. activity is set here because
        // onAttach runs before onCreate.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }


}
