/*
 * Resets a forgotten password over two network calls. Tapping the send-code text validates the
 * phone, disables the text and requests a code; on success the number the server returns becomes a
 * seconds countdown, ticked once a second through a Handler until the text is enabled again, and
 * on error the text is restored at once. Confirm validates phone, code and password in turn, then
 * sends them with the password encrypted and closes the screen when the reset succeeds. onDestroy
 * clears all pending Handler callbacks so no tick outlives the screen.
 */
package com.dratavia.poststation.auth;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.dto.ResetAuthUserDTO;
import com.mybase.view.BaseActivity;

import app.util.DialogUtil;
import app.util.StationHelper;
import app.net.core.BaseCallback;
import app.net.core.ApiClient;
import app.net.api.AuthApi;
import app.util2.ValidationUtils;
import app.util2.CryptoUtils;
import app.util2.ToastUtil;
import app.listeners.ViewClickListener;

public class ForgetPwdActivity extends BaseActivity {

    /**
     * Seconds left before another code can be requested; set from the server's reply and lowered
     * by countDown.
     */
    public int countdown;
    public EditText mobileEdit;
    public TextView sendSmsText;
    public EditText smsEdit;
    public CheckBox showPwdCheck;
    public EditText passwordEdit;
    public Button confirmButton;
    public Handler handler = new Handler();
    /**
     * Null until createCountdownRunnable runs, which happens only on a successful code request.
     */
    public Runnable countdownRunnable;

    /**
     * Routes clicks by view id for back, send-code and confirm; other ids match no case and do
     * nothing.
     */
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_top_back:
                    finish();
                    break;
                case R.id.tv_send_sms:
                    sendSms();
                    break;
                case R.id.btn_confirm:
                    confirm();
                    break;
            }
        }
    };

    // Ticks the resend countdown once a second until it reaches zero
    private void countDown() {
        if (countdown > 0) {
            countdown = countdown - 1;
            sendSmsText.setText(countdown + "s");
            // Example: starting at 60 the text reads 60s, then 59s after one second, down to 0s
            // after 60 seconds; the next tick takes the else branch and re-enables sending.
            handler.postDelayed(countdownRunnable, 1000);
        } else {
            handler.removeCallbacks(countdownRunnable);
            sendSmsText.setEnabled(true);
            sendSmsText.setText("发送验证码");
        }
    }

    public final void resetPassword(String phone, String code, String password) {
        DialogUtil.showDialog(this, R.string.dialog_submiting);
        ResetAuthUserDTO resetAuthUserDTO = new ResetAuthUserDTO();
        // Only the CryptoUtils.encrypt result is sent, never the plain text.
        resetAuthUserDTO.setAuth(CryptoUtils.encrypt(password));
        resetAuthUserDTO.setCode(code);
        resetAuthUserDTO.setPhone(phone);
        ApiClient.getInstance().createService(AuthApi.class).resetPassword(resetAuthUserDTO)
                .enqueue(new BaseCallback<Void>() {
                    @Override
                    public void onError(Void data, String message) {

                    }

                    @Override
                    public void onSuccess(Void data, String message, Long timestamp) {
                        ToastUtil.show("重置密码成功");
                        finish();
                    }
                });
    }

    /**
     * Each value is trimmed before checking, so spaces around the password are dropped before
     * encryption; the first invalid field ends the call without a request.
     */
    public final void confirm() {
        String phone = mobileEdit.getText().toString().trim();
        if (!ValidationUtils.isValidPhone(phone)) {
            return;
        }
        String code = smsEdit.getText().toString().trim();
        if (!ValidationUtils.isValidCode(code)) {
            return;
        }
        String password = passwordEdit.getText().toString().trim();
        if (!ValidationUtils.isValidPassword(password)) {
            return;
        }
        resetPassword(phone, code, password);
    }

    public final void requestSmsCode(String phone) {
        // The phone number goes through StationHelper.encryptWithTime, and the literal RESET_PASSWORD is sent with
        // it.
        ApiClient.getInstance().createService(AuthApi.class).getVerifyCode(StationHelper.encryptWithTime(phone), "RESET_PASSWORD")
                .enqueue(new BaseCallback<Integer>() {
                    @Override
                    public void onError(Integer data, String message) {
                        // Restores the text disabled in sendSms so the user can try again.
                        sendSmsText.setEnabled(true);
                        sendSmsText.setText("发送验证码");
                    }

                    @Override
                    public void onSuccess(Integer data, String message, Long timestamp) {
                        // data is unboxed into the int field, so a null count in a success reply
                        // throws NullPointerException.
                        countdown = data;
                        sendSmsText.setText(countdown + "s");
                        // countdownRunnable is assigned only here, so it must be created before it
                        // is removed or posted.
                        createCountdownRunnable();
                        handler.removeCallbacks(countdownRunnable);
                        handler.postDelayed(countdownRunnable, 1000);
                        ToastUtil.show(message);
                    }
                });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every queued tick, since a posted countdownRunnable would otherwise keep firing
        // and touching sendSmsText after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Relies on the fields set by initViews, so onCreate must call initViews first.
     */
    public final void initListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        sendSmsText.setOnClickListener(clickListener);
        showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character once the text is redrawn with the new
                // transformation.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
    }

    public final void initViews() {
        setContentView(R.layout.auth_activity_forget_pwd);
        ((TextView) findViewById(R.id.tv_top_title)).setText("忘记密码");
        mobileEdit = findViewById(R.id.et_mobile);
        sendSmsText = findViewById(R.id.tv_send_sms);
        smsEdit = findViewById(R.id.et_sms);
        showPwdCheck = findViewById(R.id.check_show_pwd);
        passwordEdit = findViewById(R.id.et_password);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    public final void createCountdownRunnable() {
        countdownRunnable = () -> countDown();
    }

    public final void sendSms() {
        String phone = mobileEdit.getText().toString().trim();
        if (!ValidationUtils.isValidPhone(phone)) {
            return;
        }
        // Disabled before the request so further taps cannot send another code while one is
        // pending.
        sendSmsText.setEnabled(false);
        sendSmsText.setText("获取中...");
        requestSmsCode(phone);
    }

}
