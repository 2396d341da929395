/*
 * Lets the logged-in user change their password using a phone verification code. requestCode
 * checks that the typed phone matches the session username, disables the send button and asks
 * AuthApi for a code. The reply gives a resend delay, which drives a countdown runnable on the
 * shared handler until the button is enabled again. submitPasswordChange repeats the phone check,
 * validates the code and the password, sends the code with the encrypted password, and forces a
 * logout on success. The eye button only toggles how the password field is drawn, tracked by
 * passwordVisible.
 */
package com.dratavia.poststation.mine;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.mybase.view.BaseActivity;

import app.util.StationHelper;
import app.util.UserSession;
import app.net.api.AuthApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util2.CryptoUtils;
import app.util2.ToastUtil;
import app.util2.ValidationUtils;
import app.listeners.ViewClickListener;

public class ChangePasswordActivity extends BaseActivity {
    public EditText mobileEdit,
            codeEdit,
            passwordEdit;
    public TextView sendCodeView, titleView;
    /**
     * Its icon swaps between the show and hide drawables as passwordVisible flips.
     */
    public ImageButton passwordStatusButton;
    public View confirmButton; public String mobile; public Handler handler = new Handler();
    /**
     * Built by createCountdownRunnable after each successful code request; null until the first
     * one.
     */
    public Runnable countdownRunnable;
    /**
     * Seconds left before another code may be requested, taken from the integer the server
     * returns.
     */
    public int countdownSeconds;
    public boolean passwordVisible = false;
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_top_back:
                    ChangePasswordActivity.this.finish();
                    return;

                case R.id.tv_get_code:
                    ChangePasswordActivity.this.requestCode();
                    return;

                case R.id.btn_password_status:
                    ChangePasswordActivity.this.passwordVisible = !ChangePasswordActivity.this.passwordVisible;
                    // When the password becomes visible, the icon switches to the hide drawable,
                    // which offers the reverse action.
                    ChangePasswordActivity.this.passwordStatusButton.setImageResource(ChangePasswordActivity.this.passwordVisible ? R.drawable.ic_password_hide : R.drawable.ic_password_show);
                    if (ChangePasswordActivity.this.passwordVisible) {
                        // HideReturnsTransformationMethod draws the characters as plain text;
                        // PasswordTransformationMethod masks them again.
                        ChangePasswordActivity.this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        ChangePasswordActivity.this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    return;
                case R.id.btn_confirm:
                    ChangePasswordActivity.this.submitPasswordChange();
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
        setContentView(R.layout.change_password_activity);
        this.titleView = findViewById(R.id.tv_top_title);
        this.titleView.setText("修改密码");
        this.mobileEdit = findViewById(R.id.et_mobile);
        this.codeEdit = findViewById(R.id.et_code);
        this.passwordEdit = findViewById(R.id.et_password);
        this.sendCodeView = findViewById(R.id.tv_get_code);
        this.passwordStatusButton = findViewById(R.id.btn_password_status);
        this.confirmButton = findViewById(R.id.btn_confirm);
        // Starts masked, so the field matches passwordVisible being false.
        this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public final void bindClickListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(this.clickListener);
        this.sendCodeView.setOnClickListener(this.clickListener);
        this.passwordStatusButton.setOnClickListener(this.clickListener);
        this.confirmButton.setOnClickListener(this.clickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick so the runnable does not run after the activity is
        // destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    // Counts the resend delay down once per second, then re-enables the button
    public final void createCountdownRunnable() {
        // The lambda reads the countdownRunnable field when it runs, so each tick reposts the same
        // instance. Trace with 3: the reply shows 3s, then ticks show 2s, 1s and 0s a second
        // apart, and the fourth tick re-enables the button about four seconds after the reply.
        this.countdownRunnable = (() -> {
            if (this.countdownSeconds > 0) {
                this.countdownSeconds--;
                this.sendCodeView.setText(this.countdownSeconds + "s");
                this.handler.postDelayed(this.countdownRunnable, 1000L);
            } else {
                this.handler.removeCallbacks(this.countdownRunnable);
                this.sendCodeView.setEnabled(true);
                this.sendCodeView.setText("发送验证码");
            }
        });
    }

    public void requestCode() {
        // Kept in a field; the typed number must pass the phone check and equal the session
        // username before any request is made.
        this.mobile = this.mobileEdit.getText().toString();
        if (!ValidationUtils.isValidPhone(this.mobile)) {
            return;
        }
        // Only the number saved as the session username is accepted; any other valid number just
        // shows a toast.
        if (!this.mobile.equals(UserSession.getInstance().getUsername(this))) {
            ToastUtil.showToast("请输入注册账号使用的手机号");
            return;
        }
        // Disabling before the call blocks repeated taps while the request is pending; onError
        // enables the button again.
        this.sendCodeView.setEnabled(false);
        this.sendCodeView.setText("获取中...");
        // The request carries no phone number; the number only gates the request locally.
        requestVerificationCode();
    }

    public final void requestVerificationCode() {
        ApiClient.getInstance()
                .createService(AuthApi.class)
                .getRenewPwdVerifyCode()
                .enqueue(new BaseCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data, String msg, Long timestamp) {
                        if (ChangePasswordActivity.this.isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(msg);
                        // The returned integer is used as the resend delay in seconds.
                        ChangePasswordActivity.this.countdownSeconds = data.intValue();
                        ChangePasswordActivity.this.sendCodeView.setText(ChangePasswordActivity.this.countdownSeconds + "s");
                        // Must come before the removeCallbacks and postDelayed lines, which use
                        // the countdownRunnable field that it sets.
                        ChangePasswordActivity.this.createCountdownRunnable();
                        ChangePasswordActivity.this.handler.removeCallbacks(ChangePasswordActivity.this.countdownRunnable);
                        ChangePasswordActivity.this.handler.postDelayed(ChangePasswordActivity.this.countdownRunnable, 1000L);
                    }

                    @Override
                    public void onError(Integer data, String errMsg) {
                        ChangePasswordActivity.this.sendCodeView.setEnabled(true);
                        ChangePasswordActivity.this.sendCodeView.setText("发送验证码");
                    }
                });
    }

    public final void submitPasswordChange() {
        // Trimmed, then run through the same phone and session checks as in requestCode, so the
        // number must still be the session username when the form is submitted.
        String mobile = this.mobileEdit.getText().toString().trim();
        if (!ValidationUtils.isValidPhone(mobile)) {
            return;
        }
        if (!mobile.equals(UserSession.getInstance().getUsername(this))) {
            ToastUtil.showToast("请输入注册账号使用的手机号");

            return;
        }
        String verifyCode = this.codeEdit.getText().toString().trim();
        // The code and the password are checked in order, so a bad code stops the submit before
        // the password is read.
        if (!ValidationUtils.isValidCode(verifyCode)) {
            return;
        }
        String password = this.passwordEdit.getText().toString().trim();
        if (!ValidationUtils.isValidPassword(password)) {
            return;
        }
        ApiClient.getInstance()
                .createService(AuthApi.class)
                .renewPassword(verifyCode, CryptoUtils.encrypt(password))
                .enqueue(new BaseCallback<Void>()
                {
                    @Override
                    public void onError(Void data, String errMsg) {}

                    @Override
                    public void onSuccess(Void data, String msg, Long timestamp)
                    {
                        ToastUtil.showToast("您已成功修改密码，请重新登录");
                        // On success the session is ended, so the user signs in again with the new
                        // password, as the toast says.
                        StationHelper.forceLogout();
                    }
                });
    }
}
