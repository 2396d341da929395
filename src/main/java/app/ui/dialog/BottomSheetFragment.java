/*
 * Base for bottom sheets. Each time onCreateDialog builds a dialog, it calls the subclass's
 * createContentView with the host activity. On every resume the window is stretched to full width,
 * sized to the screen height minus 80 dp and anchored to the bottom.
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

import app.util3.DensityUtil;
import app.util2.ScreenUtil;

/**
 * 底部弹框基类
 */
public abstract class BottomSheetFragment extends DialogFragment {

    public Activity activity;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        //去除标题栏，需要在setContentView()之前调用
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(createContentView(activity));
        return dialog;
    }

    /**
     * Called from onCreateDialog with the activity stored in onAttach.
     */
    public abstract View createContentView(Activity activity);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: if dp2px turns 80 dp into 240 px on a 1920 px tall screen, the sheet is 1680 px
        // high and leaves a 240 px strip above it.
        int height = ScreenUtil.getScreenHeight() - DensityUtil.dp2px(this.activity, 80.0F);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
