/*
 * Offers account settings: opening the activation-code page, opening the password change page, and
 * logging out. A single listener dispatches clicks by view ID, and the two pages are opened
 * through BaseActivity.openActivity. Logout first asks for confirmation in a dialog. Confirming
 * calls requestLogout, which tells the server through AuthApi and runs StationHelper.forceLogout
 * only after a successful reply.
 */
package com.dratavia.poststation.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.mybase.view.BaseActivity;

import app.util.StationHelper;
import app.net.api.AuthApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import widget.dialog.DialogUtils;
import app.listeners.ViewClickListener;

public class SettingActivity extends BaseActivity {
    public TextView titleView;
    /**
     * Only these two are kept in fields; the back and activation-code buttons are looked up again
     * in bindClickListeners.
     */
    public View logoutButton, changePasswordButton;
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_top_back:
                    SettingActivity.this.finish();
                    return;

                case R.id.btn_get_outbound_device_active_code:
                    SettingActivity.this.openActivity(ActiveOutboundDeviceActivity.class);
                    return;

                case R.id.btn_logout:
                    // The dialog has an empty title and cancel and confirm labels. The first
                    // callback does nothing; the second starts requestLogout.
                    DialogUtils.showMessageDialogWithButtons(SettingActivity.this, "", "是否退出登录？", R.string.dialog_cancel, R.string.dialog_confirm, true,
                            () -> {}, () -> SettingActivity.this.requestLogout());
                    return;

                case R.id.btn_change_password:
                    SettingActivity.this.openActivity(ChangePasswordActivity.class);
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindClickListeners();
    }

    public final void initViews() {
        setContentView(R.layout.setting_activity);
        this.titleView = findViewById(R.id.tv_top_title);
        this.titleView.setText("设置");
        this.logoutButton = findViewById(R.id.btn_logout);
        this.changePasswordButton = findViewById(R.id.btn_change_password);
    }

    /**
     * Must run after initViews, which assigns the button fields used here.
     */
    public final void bindClickListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_get_outbound_device_active_code).setOnClickListener(this.clickListener);
        this.logoutButton.setOnClickListener(this.clickListener);
        this.changePasswordButton.setOnClickListener(this.clickListener);
    }

    public final void requestLogout() {
        ApiClient.getInstance().createService(AuthApi.class).logout()
                .enqueue(new BaseCallback<Void>()
                {
                    @Override
                    public void onError(Void data, String errMsg) {}

                    @Override
                    public void onSuccess(Void data, String msg, Long timestamp)
                    {
                        // Reached only when the server accepts the logout; on an error the user
                        // stays logged in.
                        StationHelper.forceLogout();
                    }
                });
    }
}
