/*
 * Signs a user in with phone and password and routes them by the station record the server
 * returns. onCreate reads an optional out_type extra, builds the views and wires the listeners.
 * login validates input, shows a progress dialog, sends the phone with the encrypted password, and
 * on success stores the phone and token in UserSession, finishes the other activities, then either
 * opens the home screen when there is no station or handles the station's review status. Links
 * open the forgot-password and register screens.
 */
package com.dratavia.poststation.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.LoginVO;
import com.dratavia.poststation.main.HomeActivity;
import com.dratavia.poststation.station.StationCompleteActivity;
import com.mybase.view.BaseActivity;

import app.util.DialogUtil;
import app.util.UserSession;
import app.net.core.BaseCallback;
import app.net.core.ApiClient;
import app.net.api.AuthApi;
import app.util2.ValidationUtils;
import app.util2.CryptoUtils;
import app.util2.PrefsUtil;
import widget.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.activity.ActivityStack;

/**
 * Suppresses the lint warning for switching on R.id values in clickListener.
 */
@SuppressLint("NonConstantResourceId")
public class LoginActivity extends BaseActivity {

    /**
     * Read from the out_type extra; Bundle.getInt yields 0 when the key is absent.
     */
    public int outType;

    public View forgetPwdView;

    public View registerView;

    public CheckBox showPwdCheck;

    public EditText mobileEdit;

    public EditText passwordEdit;

    public Button loginButton;

    public final ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.btn_login:
                    login();
                    break;
                case R.id.tv_forget_pwd:
                    openActivity(ForgetPwdActivity.class);
                    break;
                case R.id.tv_register:
                    openActivity(RegisterActivity.class);
                    break;
            }
        }
    };

    private void onShowPwdChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end so it stays after the last character when the password is
        // redrawn.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    public final void initListeners() {
        forgetPwdView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        registerView.setOnClickListener(clickListener);
        showPwdCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> onShowPwdChanged(compoundButton, isChecked));
    }

    public final void initViews() {
        setContentView(R.layout.auth_activity_login);
        forgetPwdView = findViewById(R.id.tv_forget_pwd);
        registerView = findViewById(R.id.tv_register);
        showPwdCheck = findViewById(R.id.check_show_pwd);
        mobileEdit = findViewById(R.id.et_mobile);
        passwordEdit = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
    }

    /**
     * Validates phone then password, each trimmed, and returns without a request if either fails;
     * only then is the progress dialog shown.
     */
    public final void login() {
        // Declared final because the success callback captures it to save as the username.
        final String phone = mobileEdit.getText().toString().trim();
        if (!ValidationUtils.isValidPhone(phone)) {
            return;
        }
        String password = passwordEdit.getText().toString().trim();
        if (!ValidationUtils.isValidPassword(password)) {
            return;
        }
        DialogUtil.showDialog(this, R.string.dialog_logining);
        // The phone is sent as typed, and the password only as the CryptoUtils.encrypt result.
        ApiClient.getInstance().createService(AuthApi.class).login(phone, CryptoUtils.encrypt(password))
                .enqueue(new BaseCallback<LoginVO>() {
                    @Override
                    public void onError(LoginVO loginVO, String message) {
                    }

                    @Override
                    public void onSuccess(LoginVO loginVO, String message, Long timestamp) {
                        // Username and token are stored before any screen is opened below.
                        UserSession.getInstance().saveUsername(LoginActivity.this, phone);
                        UserSession.getInstance().saveToken(LoginActivity.this, loginVO.getToken());
                        // Closes the other activities first; this one stays open except in the
                        // no-station branch, which calls finish.
                        ActivityStack.getInstance().finishOthers();
                        if (loginVO.getStation() != null) {
                            // Station status must be non-null, since intValue() unboxes it. 0
                            // opens station completion, 1 shows an under-review notice, and any
                            // other value, for example 2, shows the rejection reason with a choice
                            // to resubmit.
                            if (loginVO.getStation().getStatus().intValue() == 0) {
                                openActivity(StationCompleteActivity.class);
                            } else if (loginVO.getStation().getStatus().intValue() == 1) {
                                DialogUtils.showSingleButtonDialog(
                                        LoginActivity.this,
                                        "",
                                        "您提交的驿站信息正在审核中...",
                                        "确定",
                                        null
                                );
                            } else {
                                DialogUtils.showMessageDialogWithButtons(LoginActivity.this, "", "您提交的驿站信息未通过审核，原因：" + loginVO.getStation().getReason() + "，是否重新提交驿站信息？", R.string.dialog_cancel, R.string.dialog_confirm, true, () -> {
                                }, () -> {
                                    // Only the confirm action reopens station completion; the
                                    // cancel action is empty.
                                    openActivity(StationCompleteActivity.class);
                                });
                            }
                        } else {
                            // Only this branch sets station_completed to true in PrefsUtil and
                            // closes the login screen.
                            PrefsUtil.putBoolean(LoginActivity.this, "station_completed", true);
                            openActivity(HomeActivity.class);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Any other extras are ignored; outType keeps its default 0 when there are no
                // extras.
                outType = extras.getInt("out_type");
            }
        }
        // initViews must run before initListeners, which uses the views it looks up.
        initViews();
        initListeners();
        // A value of 1 clears the activity stack below this screen on entry; any other value leaves it as it is.
        if (outType == 1) {
            ActivityStack.getInstance().finishOthers();
        }
    }
}
