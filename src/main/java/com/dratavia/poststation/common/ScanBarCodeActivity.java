/*
 * Full-screen barcode scanner that returns one validated code to the calling activity. onCreate
 * reads the title and scan type from the intent extras, builds the layout around an HMS RemoteView
 * limited to a centred scan box, then binds the buttons. Each scan result is checked against the
 * pattern for the requested type. Only a match is returned as RESULT_OK under the class's simple
 * name before the activity finishes. Every activity lifecycle call is forwarded to the RemoteView
 * so the camera view follows the activity.
 */
package com.dratavia.poststation.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.mybase.view.BaseActivity;

import app.listeners.ViewClickListener;
import app.logging.DebugLog;
import app.util2.PatternValidator;

import java.util.Arrays;

/**
 * Call order in onCreate matters: readIntentExtras sets title before initView shows it, and
 * initView assigns the buttons before bindClickListeners uses them.
 */
public class ScanBarCodeActivity extends BaseActivity {

    public View backButton;
    public View flashlightButton;
    public TextView titleView;
    public int screenWidth;
    public int screenHeight;
    public RemoteView remoteView;
    public String title;
    /**
     * With 0 each result must pass isPostCode and with 1 it must pass isCode; any other value
     * returns the first non-empty result unchecked.
     */
    public int scanType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initView(savedInstanceState);
        bindClickListeners();
    }


    /**
     * Only the first scan result is used, and an empty or rejected value returns without setting a
     * result, so the activity stays open.
     */
    private void handleScanResult(HmsScan[] hmsScans) {
        DebugLog.debugError("##Sanbar", "reuslt:" + Arrays.toString(hmsScans));
        if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            String parcelCode = hmsScans[0].getOriginalValue();
            if (scanType == 1) {
                if (!PatternValidator.isCode(parcelCode)) {
                    return;
                }
            }
            if (scanType == 0) {
                if (!PatternValidator.isPostCode(parcelCode)) {
                    return;
                }
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Callers read the code back under the key "ScanBarCodeActivity".
            bundle.putString(ScanBarCodeActivity.class.getSimpleName(), parcelCode);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The defaults apply only when extras exist; with no extras, title stays null and
                // scanType stays 0.
                title = bundle.getString("title", "扫描条形码");
                scanType = bundle.getInt("type", 0);
            }
        }
    }

    public ViewClickListener clickListener = new ViewClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void handleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_flashlight_state:
                    // The button's selected state is the wanted light state, and switchFlashlight
                    // brings the camera light into line with it.
                    flashlightButton.setSelected(!flashlightButton.isSelected());
                    switchFlashlight(flashlightButton.isSelected());
                    break;
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    public final void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        flashlightButton.setOnClickListener(clickListener);
    }

    public final void initView(Bundle savedInstanceState) {
        setContentView(R.layout.common_scan_bar_code_layout);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);

        FrameLayout fl_camera_view = findViewById(R.id.fl_camera_view);
        ImageView scanView = findViewById(R.id.scan_view_finder);
        flashlightButton = findViewById(R.id.iv_flashlight_state);


        float density = this.getResources().getDisplayMetrics().density;
        screenWidth = fl_camera_view.getResources().getDisplayMetrics().widthPixels;
        screenHeight = fl_camera_view.getResources().getDisplayMetrics().heightPixels;
        // On a 1080-pixel-wide screen at density 3, the 300 dp box is 900 pixels, so left = 540 -
        // 450 = 90 and right = 540 + 450 = 990.
        final int SCAN_RECT_WIDTH = 300; //扫描框宽度 dp
        final int SCAN_RECT_HEIGHT = 300; //扫描框高度 dp
        // 设置扫描区域
        Rect rect = new Rect();
        rect.left = screenWidth / 2 - (int) (SCAN_RECT_WIDTH * density) / 2;
        rect.right = screenWidth / 2 + (int) (SCAN_RECT_WIDTH * density) / 2;
        rect.top = screenHeight / 2 - (int) (SCAN_RECT_HEIGHT * density / 2);
        rect.bottom = screenHeight / 2 + (int) (SCAN_RECT_HEIGHT * density / 2);
        // The bounding box limits recognition to the centred square worked out above.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
        remoteView.onCreate(savedInstanceState);
        // 设置扫码回调。其中，hmsScans为扫码结果
        remoteView.setOnResultCallback(hmsScans -> handleScanResult(hmsScans));
        // 设置布局参数
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 将扫码视图添加到界面中
        fl_camera_view.addView(remoteView, params);
    }

    /**
     * 切换闪光灯状态
     */
    public final void switchFlashlight(boolean isOn) {
        // Switching only when the states differ keeps a repeated call from toggling the light
        // back.
        if (isOn != remoteView.getLightStatus()) {
            remoteView.switchLight();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarding every lifecycle call lets the camera view start, pause and release with the
        // activity.
        remoteView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        remoteView.onStart();
        DebugLog.debugError("##Sanbar", "remoteView.onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        remoteView.onStop();
    }
}
