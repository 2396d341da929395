/*
 * Base for barcode-scanning screens built on the HMS Scan Kit RemoteView. Subclasses supply the
 * layout in initContent and receive each accepted code in onScanned. onCreate creates the scan
 * view only after initContent, because it looks up the camera frame in that layout. Every
 * lifecycle callback is forwarded to remoteView so the camera runs only while the activity does.
 * Helpers switch the torch and report messages by toast and speech.
 */
package com.dratavia.poststation.common;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dratavia.poststation.R;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.mybase.view.BaseActivity;

import app.logging.DebugLog;
import app.util2.PatternValidator;
import app.util2.ToastUtil;
import app.util.VoicePlayer;

/**
 * 扫码页面基类
 */
public abstract class BaseScanPackNoActivity extends BaseActivity {

    public RemoteView remoteView;
    public int screenWidth;
    public int screenHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned player is discarded; the call is made only for its effect before scanning
        // starts.
        VoicePlayer.getInstance();
        initContent();
        initScanView(savedInstanceState);
    }

    public final void initScanView(Bundle savedInstanceState) {
        FrameLayout frameLayout = findViewById(R.id.fl_camera_view);

        //调整扫描区域，可根据实际情况设置
        float density = getResources().getDisplayMetrics().density;
        screenWidth = frameLayout.getResources().getDisplayMetrics().widthPixels;
        screenHeight = frameLayout.getResources().getDisplayMetrics().heightPixels;
        Rect rect = new Rect();
        // The scan box is a 300dp square centred on the screen; with density 2 on a 1080x1920
        // screen it spans 240 to 840 horizontally and 660 to 1260 vertically.
        rect.left = screenWidth / 2 - (int) (300 * density) / 2;
        rect.right = screenWidth / 2 + (int) (300 * density) / 2;
        rect.top = screenHeight / 2 - (int) (300 * density) / 2;
        rect.bottom = screenHeight / 2 + (int) (300 * density) / 2;

        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
        remoteView.onCreate(savedInstanceState);
        remoteView.setOnResultCallback(results -> handleScanResults(results));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(remoteView, params);
    }

    private void handleScanResults(HmsScan[] results) {
        // Only the first result is used, and missing or blank results are dropped silently.
        if (results == null || results.length <= 0 || results[0] == null || TextUtils.isEmpty(results[0].getOriginalValue())) {
            //没有扫描结果
            return;
        }
        String code = results[0].getOriginalValue();
        // Codes failing PatternValidator.isCode are ignored, so onScanned only ever receives
        // values that pass that check.
        if (!PatternValidator.isCode(code)) {
            return;
        }
        onScanned(code);
    }


    public void toggleLight(boolean flashOn) {
        // switchLight flips the torch, so it is called only when the current state differs from
        // the requested one.
        if (flashOn != remoteView.getLightStatus()) {
            remoteView.switchLight();
        }
    }

    public void speak(String text) {
        // The substitution applies only to spoken text; the toast shown by handleTexts keeps the
        // original wording.
        String txt = text.replaceAll("重复", "虫付");
        VoicePlayer.getInstance().speak(txt);
    }

    public void handleText(String text) {
        handleTexts(text, text);
    }

    /**
     * Each channel is skipped when its text is empty, so an empty toast gives speech only, and an
     * empty voice gives a toast only.
     */
    public void handleTexts(String toast, String voice) {
        if (!TextUtils.isEmpty(toast)) {
            ToastUtil.showToast(toast);
        }
        if (!TextUtils.isEmpty(voice)) {
            speak(voice);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        DebugLog.debugError("##Sanbar","remoteView.onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        remoteView.onStop();
    }


    public abstract void initContent();

    public abstract void onScanned(String content);
}
