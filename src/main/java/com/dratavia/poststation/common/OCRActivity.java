/*
 * Base for camera screens that read a barcode and a phone number from the same preview. Subclasses
 * supply the layout in initLayout and receive results in onDecodeSuccess. initCamera opens the
 * camera view, binds a ZManager to it and starts combined bar-and-phone decoding. Each decode
 * result flows through onDecoded, which extracts both values, normalises the barcode with
 * parseContent and hands them on. The decoder mode switches between phone-only and combined by
 * stopping, releasing and reinstalling decoders on the shared zManager, which must exist before
 * any of these methods runs.
 */
package com.dratavia.poststation.common;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixvoro.android.zview.camera.CameraView;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.telfinder.TelFinderDecoder;
import com.ixvoro.android.zview.decoder.zxing.ZXingDecoder;
import com.ixvoro.android.zview.manager.ZManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratavia.poststation.R;
import com.mybase.view.BaseActivity;

import app.logging.DebugLog;
import app.util2.PatternValidator;
import app.util2.ToastUtil;
import app.util.Constants;
import app.util.VoicePlayer;

import java.util.HashMap;

/**
 * 扫码页面基类
 */
public abstract class OCRActivity extends BaseActivity {

    public CameraView cameraView;
    public ZManager zManager;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoicePlayer.getInstance();
        // initLayout must run first, since initCamera finds the camera view in that layout.
        initLayout();
        initCamera();
    }

    /**
     * 初始化具体布局
     */
    public abstract void initLayout();

    /**
     * 初始化相机
     */
    public void initCamera() {
        cameraView = findViewById(R.id.cv_ocr_carmaer_view);
        cameraView.openCamera(this);
        zManager = new ZManager();
        //关闭将预览数据拷贝为Bitmap对象的功能
        zManager.setConsumeImageEnabled(false);
        zManager.bindCameraView(cameraView);
        zManager.setOnDecodeListener(result -> this.onDecoded(result));

        // Passing true skips stop and release, because nothing has been decoding yet on this new
        // manager.
        startBothDecoders(true);
    }


    /**
     * 打开识别电话的识别
     */
    public void startTelDecode() {
        //安装默认的电话识别器
        if (zManager.getMode() != ZManager.MODE_TEL) {
            zManager.stopDecode();
            zManager.release();
            zManager.addTelDecoder(TelFinderDecoder.createDefault(this));
            zManager.setMode(ZManager.MODE_TEL);
        }
        zManager.startDecode();
    }


    public void startBothDecoders(boolean... skipRelease) {
        if (zManager.getMode() != ZManager.MODE_BAR_TEL) {
            // With no argument or false, the current decoders are stopped and released before both
            // are installed, as when showResultAndRestart returns from phone-only mode.
            if (skipRelease.length <= 0 || skipRelease[0] == false) {
                zManager.stopDecode();
                zManager.release();
            }

            //同时安装电话和条码识别器，同时开启识别
            zManager.addTelDecoder(TelFinderDecoder.createDefault(this));
            zManager.addBarDecoder(ZXingDecoder.create());
            zManager.setMode(ZManager.MODE_BAR_TEL);
        }
        zManager.startDecode();
    }

    public void startDecoding(){
        // Installs both decoders without checking the current mode; stopDecoding is the matching
        // call that stops and releases them.
        zManager.addTelDecoder(TelFinderDecoder.createDefault(this));
        zManager.addBarDecoder(ZXingDecoder.create());
        zManager.setMode(ZManager.MODE_BAR_TEL);
        zManager.startDecode();
    }

    public void stopDecoding() {
        zManager.stopDecode();
        zManager.release();
    }

    public void setFlash(boolean isOpen) {
        cameraView.getCamera().getCameraControl().enableTorch(isOpen);
    }

    public final void onDecoded(ZManager.Result result) {
        DebugLog.debugError(
                TAG,
                "decoder end [bar:" + result.getBarResult().getContent() + " phone:" + result.getTelResult().getContent()
        );
        // A value stays empty when its decoder found nothing, so a subclass can get a phone with
        // an empty code or the reverse; only decoded results have their image source released.
        String code = "";
        String phone = "";
        DecodeResult barResult = result.getBarResult();
        if (barResult.isDecoded()) {
            code = barResult.getContent();
            barResult.releaseImageSource();
        }
        DecodeResult telResult = result.getTelResult();
        if (telResult.isDecoded()) {
            phone = telResult.getContent();
            telResult.releaseImageSource();
        }
        code = parseContent(code);
        onDecodeSuccess(code, phone);
    }

    public String parseContent(String orgCode) {
        if (TextUtils.isEmpty(orgCode)) {
            return "";
        }
        try {
            // 以MMM=开头时，后面是JSON，取其中符合单号格式的值
            if (orgCode.startsWith("MMM=")) {
                String body = orgCode.substring(4);
                if (TextUtils.isEmpty(body)) {
                    return "";
                }
                HashMap<String, String> items = new Gson().fromJson(body, new TypeToken<HashMap<String, String>>() {
                }.getType());
                for (String value : items.values()) {
                    if (PatternValidator.isCode(value)) {
                        return value;
                    }
                }
            }
        } catch (Exception error) {

        }
        // Also returned when the JSON fails to parse or no value matches, in which case the "MMM="
        // prefix is kept.
        return orgCode;
    }


    /**
     * 提示结果，可选语音播报，然后重新开始识别
     */
    public void showResultAndRestart(String text, boolean speak) {
        ToastUtil.showToast(text);
        if (speak) {
            // speak plays the text through VoicePlayer.
            speak(text);
        }
        // Always ends by returning to combined bar-and-phone decoding.
        startBothDecoders();
    }


    public void speak(String text) {
        VoicePlayer.getInstance().speak(text);
    }

    public void speakDigits(String prefix, String code) {
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(code)) {
            return;
        }
        StringBuffer buffer = new StringBuffer("");
        if (!TextUtils.isEmpty(code)) {
            // Each digit character indexes Constants.NUMBER_LABELS and is spoken as that label;
            // other characters pass through, so code "A12" is read as the prefix, "A", then the
            // labels at indexes 1 and 2.
            char[] array = code.toCharArray();
            for (char t : array) {
                String val = "" + t;
                if (TextUtils.isDigitsOnly(val)) {
                    int index = Integer.parseInt(val);
                    buffer.append(Constants.NUMBER_LABELS[index]);
                } else {
                    buffer.append(val);
                }
            }
        }
        String body = buffer.toString();
        // Goes through speakAlert rather than the plain speak used by the other helpers.
        VoicePlayer.getInstance().speakAlert(prefix + body);
    }


    public void handleResult(String text) {
        handleResults(text, text);
    }

    public void handleResults(String toast, String voice) {
        if (!TextUtils.isEmpty(toast)) {
            ToastUtil.showToast(toast);
        }
        if (!TextUtils.isEmpty(voice)) {
            speak(voice);
        }
    }

    /**
     * 扫码成功
     */
    public abstract void onDecodeSuccess(String code, String phone);


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the decoders when the screen is destroyed.
        zManager.release();
    }
}
