/*
 * Registration screen: the user enters a phone number, an SMS code and a password, then passes two
 * consent dialogs before the sign-up request is sent. Pressing confirm runs isFormValid and opens
 * the usage statement; agreeing there opens the cooperation agreement, and agreeing there runs
 * collectAndRegister, which calls register. The send-code link calls requestSmsCode. When that
 * succeeds, a countdown driven by handler and countdownRunnable keeps the link disabled, ticking
 * once a second. After a successful sign-up the token is stored and the user moves on to one of
 * two screens, chosen by a saved flag.
 */
package com.dratavia.poststation.auth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.dto.SignUpUserDTO;
import com.dratavia.poststation.api.vo.LoginVO;
import com.dratavia.poststation.main.HomeActivity;
import com.dratavia.poststation.station.StationCompleteActivity;
import com.mybase.view.BaseActivity;

import widget.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.config.ServerUrls;
import app.util2.CryptoUtils;

import app.util2.PrefsUtil;
import app.util2.ToastUtil;
import app.util2.ValidationUtils;
import app.net.api.AuthApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util.DialogUtil;
import app.util.StationHelper;
import app.util.UserSession;

/**
 * 注册页。要求输入手机号、短信验证码、密码，单击【提交】按钮向服务端
 * 发起请求完成注册。
 */
public class RegisterActivity extends BaseActivity {
    public EditText mobileEdit;
    public EditText smsEdit;
    public EditText passwordEdit;
    public CheckBox showPasswordCheck;
    public Button confirmButton;
    public TextView sendSmsText;
    /**
     * Both dialogs are built on first use and kept in these fields, so later opens only call
     * show() and the WebView is not created or loaded again.
     */
    public Dialog agreementDialog;
    public Dialog statementDialog;

    // 短信验证码倒计时（单位：秒）
    public int countdown;
    // 获取屏幕信息使用
    public DisplayMetrics displayMetrics;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the activity, the main
     * thread, so the countdown ticks may update views directly.
     */
    public Handler handler = new Handler();
    /**
     * Assigned by initCountdownRunnable only after a code request succeeds; tickCountdown reposts
     * this same object, and onDestroy clears whatever is still pending.
     */
    public Runnable countdownRunnable;

    /**
     * Routes the three clickable views bound in bindListeners; when isFormValid returns false,
     * confirm does nothing further.
     */
    public final ViewClickListener clickListener = new ViewClickListener() {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void handleClick(View v) {
            switch (v.getId()) {
                
                case R.id.iv_top_back: finish(); break;

                case R.id.btn_confirm: if (isFormValid())  showStatementDialog(); break;
                
                case R.id.tv_send_sms: sendSmsCode(); break;
            }
        }
    };

    /**
     * 密码查看按钮监听器
     * @param compoundButton        被单击按钮
     * @param isChecked             True or False
     */
    private void togglePasswordVisible(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // 显示密码
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // 隐藏密码
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 将光标移至密码末尾
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    /**
     * Runs once per second while countdown is positive: it decrements, shows the new value and
     * reposts itself; the first call that finds zero stops reposting and restores the link.
     * Example: a server value of 60 shows 60s, reaches 0s after 60 ticks, and the 61st tick
     * re-enables the link.
     */
    private void tickCountdown() {
        if (countdown > 0) {
            countdown -= 1;
            sendSmsText.setText(countdown + "s");
            handler.postDelayed(countdownRunnable, 1000);
        } else {
            handler.removeCallbacks(countdownRunnable);
            sendSmsText.setEnabled(true);
            sendSmsText.setText("发送验证码");
        }
    }

    /**
     * Trims all three fields the same way isFormValid does, so the submitted values are the ones
     * that were validated; reached only through the agreement dialog's agree action.
     */
    private void collectAndRegister() {
        String mobile = mobileEdit.getText().toString().trim();
        String smsCode = smsEdit.getText().toString().trim(), password = passwordEdit.getText().toString().trim();

        register(mobile, password, smsCode);
    }

    /**
     * 向服务端发起请求完成注册。
     * @param mobile                手机号
     * @param password              登录密码
     * @param validCode             短信验证码
     */
    public final void register(String mobile, String password, String validCode) {
        // A progress dialog with the registering text is shown before the request is queued.
        DialogUtil.showDialog(this, R.string.dialog_registering);

        SignUpUserDTO signUpUserDTO = new SignUpUserDTO();
        // The password is sent only through CryptoUtils.encrypt. Phone and code are sent as typed,
        // after trimming.
        signUpUserDTO.setAuth(CryptoUtils.encrypt(password));
        // 注意在这里填写手机号
        signUpUserDTO.setPhone(mobile);
        signUpUserDTO.setCode(validCode);

        ApiClient.getInstance().createService(AuthApi.class)
                .signUp(signUpUserDTO)
                .enqueue(new BaseCallback<LoginVO>() {
                    @Override
                    public void onSuccess(LoginVO loginVO, String messageInfo, Long timestamp) {
                        // The token is saved before navigating, so it is in place when the next
                        // screen opens.
                        UserSession.getInstance().saveToken(RegisterActivity.this, loginVO.getToken());

                        // When the flag has never been saved, the default false applies, so that
                        // case goes to StationCompleteActivity rather than HomeActivity.
                        if (PrefsUtil.getBoolean(RegisterActivity.this, "station_completed", false)) {
                            openActivity(HomeActivity.class);
                        } else {
                            openActivity(StationCompleteActivity.class);
                        }

                        // Finishing drops the registration screen from the back stack once the
                        // next screen is open.
                        finish();
                    }

                    @Override
                    public void onError(LoginVO object, String errorMessage) {

                    }
                });
    }

    /**
     * Creates a new Runnable on each call; the lambda calls tickCountdown, which reposts whatever
     * this field holds at that moment.
     */
    public final void initCountdownRunnable() {
        countdownRunnable = () -> tickCountdown();
    }

    /**
     * Returns silently when the trimmed phone fails validation. Otherwise the link is disabled
     * before the request so repeated taps do not send more requests; it is enabled again on error
     * or when the countdown ends.
     */
    public final void sendSmsCode() {
        String mobile = mobileEdit.getText().toString().trim();
        if (!ValidationUtils.isValidPhone(mobile)) {
            return;
        }
        sendSmsText.setEnabled(false);
        sendSmsText.setText("获取中...");
        requestSmsCode(mobile);
    }

    /**
     * 显示《商业合作协议》对话框
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void showAgreementDialog() {
        if (agreementDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.auth_dialog_webview_layout, null);
            WebView webView = contentView.findViewById(R.id.wv_content);
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // The height below comes from displayMetrics, which onCreate fills, so this must not
            // run earlier; on a screen 2000 px tall the WebView gets 800 px, with any fraction
            // truncated by the cast.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            //设置为使用屏幕高度的40%
            layoutParams.height =  (int) (displayMetrics.heightPixels * 0.4);
            webView.setLayoutParams(layoutParams);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(ServerUrls.cooperationAgreementUrl);

            // The disagree action is empty; the agree action runs collectAndRegister, the last
            // step of the consent chain.
            agreementDialog = DialogUtils.showCustomDialog(this,
                    R.string.business_cooperation_agreement, contentView, R.string.dialog_hint_disagree,
                    R.string.dialog_hint_agree, true, () -> {
                    },
                    this::collectAndRegister);
            DialogUtils.resizeDialog(this, agreementDialog);
        } else {
            agreementDialog.show();
        }
    }

    /**
     * 显示使用声明对话框
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void showStatementDialog() {
        // Built the same way as the agreement dialog but with the service protocol URL; its agree
        // action opens the agreement dialog, so the statement always comes first.
        if (statementDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.auth_dialog_webview_layout, null);
            WebView webView = contentView.findViewById(R.id.wv_content);
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            //设置为使用屏幕高度的40%
            layoutParams.height =  (int) (displayMetrics.heightPixels * 0.4);
            webView.setLayoutParams(layoutParams);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(ServerUrls.serviceProtocolUrl);

            statementDialog = DialogUtils.showCustomDialog(this,
                    R.string.app_use_statement, contentView, R.string.dialog_hint_disagree,
                    R.string.dialog_hint_agree, true, () -> {
                    },
                    this::showAgreementDialog);
            DialogUtils.resizeDialog(this, statementDialog);
        } else {
            statementDialog.show();
        }
    }

    /**
     * Checks the phone, then the SMS code, then the password, all trimmed, and returns false at
     * the first failure without checking the rest.
     */
    public final boolean isFormValid() {
        String mobile = mobileEdit.getText().toString().trim();
        if (!ValidationUtils.isValidPhone(mobile)) {
            return false;
        }
        String smsValidCode = smsEdit.getText().toString().trim();
        if (!ValidationUtils.isValidCode(smsValidCode)) {
            return false;
        }
        String password = passwordEdit.getText().toString().trim();
        return ValidationUtils.isValidPassword(password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取屏幕信息
        displayMetrics = new DisplayMetrics();
        // displayMetrics is filled here, before any dialog can be built, because both dialogs size
        // their WebView from its height.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // initViews must run first: it sets the layout and assigns the view fields that
        // bindListeners dereferences.
        initViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending callback keeps a running countdown from updating views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 注意修改请求参数中 mobile 字段的取值
     * @param mobile                手机号
     */
    public final void requestSmsCode(String mobile) {
        // The request carries the value returned by StationHelper.encryptWithTime instead of the
        // typed number, together with the purpose SIGN_UP.
        mobile = StationHelper.encryptWithTime(mobile);

        ApiClient.getInstance().createService(AuthApi.class)
                .getVerifyCode(mobile, "SIGN_UP")
                .enqueue(new BaseCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result, String messageInfo, Long timestamp) {
                        // The server's integer result becomes the countdown length in seconds and
                        // is shown at once; the first tick follows one second later.
                        countdown = result;
                        sendSmsText.setText(countdown + "s");
                        initCountdownRunnable();
                        // 清除先前运行的任务并重启倒计时任务
                        handler.removeCallbacks(countdownRunnable);
                        handler.postDelayed(countdownRunnable, 1 * 1000);

                        ToastUtil.showToast(messageInfo);
                    }

                    @Override
                    public void onError(Integer object, String errorMessage) {
                        // On failure the link is enabled again at once, so the user can retry
                        // without waiting.
                        sendSmsText.setEnabled(true);
                        sendSmsText.setText("发送验证码");
                    }
                });
    }

    public final void bindListeners() {
        findViewById(R.id.iv_top_back).setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        sendSmsText.setOnClickListener(clickListener);
        // Checking the box switches the password field between plain and masked text.
        showPasswordCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> togglePasswordVisible(compoundButton, isChecked));
    }

    public final void initViews() {
        // The layout is set first so the findViewById calls below can find its views.
        setContentView(R.layout.auth_activity_register);
        mobileEdit = findViewById(R.id.et_mobile);
        sendSmsText = findViewById(R.id.tv_send_sms);
        TextView title = findViewById(R.id.tv_top_title);
        title.setText("注册账号");
        smsEdit = findViewById(R.id.et_sms);
        showPasswordCheck = findViewById(R.id.check_show_pwd);
        passwordEdit = findViewById(R.id.et_password);
        confirmButton = findViewById(R.id.btn_confirm);
    }
}
