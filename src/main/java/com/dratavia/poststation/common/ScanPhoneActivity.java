/*
 * Phone-number scanner built on OCRActivity that returns the first recognised number passing
 * isPhone. Decoding starts in onCreate through startTelDecode, and onDecodeSuccess filters each
 * result. A valid number goes back as RESULT_OK under the key "ScanPhoneActivity". Leaving by the
 * back button or the system back key returns result code 10011 instead.
 */
package com.dratavia.poststation.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratavia.poststation.R;

import app.listeners.ViewClickListener;
import app.util2.PatternValidator;

public class ScanPhoneActivity extends OCRActivity {

    public View backButton;
    public View flashlightButton;
    public TextView titleView;

    @Override
    public void initLayout() {
        setContentView(R.layout.common_scan_phone_layout);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("请扫描手机号");
        flashlightButton = findViewById(R.id.iv_flashlight_state);
        bindClickListeners();
    }

    @Override
    public void onDecodeSuccess(String code, String phone) {
        if (PatternValidator.isPhone(phone)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(ScanPhoneActivity.class.getSimpleName(), phone);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_flashlight_state:
                    flashlightButton.setSelected(!flashlightButton.isSelected());
                    setFlash(flashlightButton.isSelected());
                    break;
                case R.id.iv_back:
                    // Routing through onBackPressed gives the back button the same 10011 result as
                    // the system back key.
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling finishes the activity, so the caller
        // receives 10011 rather than RESULT_CANCELED.
        setResult(10011);
        super.onBackPressed();
    }

    public final void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        flashlightButton.setOnClickListener(clickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decoding starts only after the superclass has finished its own creation.
        startTelDecode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
