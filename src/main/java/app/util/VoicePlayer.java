/*
 * Wraps one shared text-to-speech engine that announces text, usually after a short beep clip. The
 * constructor starts the engine, which reports back through onInit; onInit sets the speech
 * settings and maps the word BEEP to a raw sound resource. speak and speakAlert reinitialize the
 * engine when its service connection looks lost, then queue the beep with a flush and the text
 * after it.
 */
package app.util;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import app.util2.ToastUtil;

import com.dratavia.poststation.R;
import com.dratavia.poststation.base.FEApp;

import java.lang.reflect.Field;

/**
 * 语音播放帮助类
 */
public class VoicePlayer {
    public static VoicePlayer instance;
    public TextToSpeech tts;
    /**
     * Starts true, so speech is attempted before onInit has run. Once onInit reports failure,
     * speak and speakAlert return at once and never call init again.
     */
    public boolean ready = true;

    public VoicePlayer() {
        init();
    }

    public static VoicePlayer getInstance() {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    private void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ready = true;
            tts.setPitch(1.0f);
            tts.setSpeechRate(2f);
            // After this mapping, speaking the text "BEEP" plays the raw beep clip instead of
            // synthesizing the word.
            tts.addSpeech("BEEP", FEApp.getAppContext().getPackageName(), R.raw.beep);
        } else {
            ready = false;
            ToastUtil.show("初始化语音失败");
        }
    }

    public final void init() {
        // Shutting down the previous engine releases its service binding before a new one is
        // created.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(FEApp.getAppContext(), status -> onInit(status));
    }

    /**
     * Reads the engine's private mServiceConnection field by reflection. Returns false for a null
     * engine or a null connection, and true if no such field is found or if reading it throws.
     */
    public static boolean isServiceConnected(TextToSpeech tts) {
        boolean mServiceConnected = true;
        if (tts != null) {
            Field[] fields = tts.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                String fieldName = fields[i].getName();
                String typeName = fields[i].getType().getName();
                if (TextUtils.equals("mServiceConnection", fieldName) && TextUtils.equals("android.speech.tts.TextToSpeech$Connection", typeName)) {
                    try {
                        // 查看mServiceConnection对象是否为null
                        Object connection = fields[i].get(tts);
                        if (connection == null) {
                            // 连接对象为null时发音会报null
                            mServiceConnected = false;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            mServiceConnected = false;
        }
        return mServiceConnected;
    }

    public void speak(String text, boolean... isSkipBeep) {
        if(!ready) return;
        if (tts == null || !isServiceConnected(tts)) {
            init();
        }
        // The rate is set on every call because speakAlert leaves the shared engine at 3.0.
        tts.setSpeechRate(2.0f);
        String utteranceId = "" + System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1f);
        // speak(text, true) skips the beep. With no flag, or with false, the beep flushes anything
        // still queued and the text is queued after it.
        if (isSkipBeep.length <= 0 || !isSkipBeep[0]) {
            tts.speak("BEEP", TextToSpeech.QUEUE_FLUSH, params, utteranceId);
        }
        tts.speak(text, TextToSpeech.QUEUE_ADD, params, utteranceId);
    }

    public void speakAlert(String text) {
        if(!ready) return;
        if (tts == null || !isServiceConnected(tts)) {
            init();
        }
        tts.setSpeechRate(3.0f);
        String utteranceId = "" + System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1f);
        tts.speak("BEEP", TextToSpeech.QUEUE_FLUSH, params, utteranceId);
        tts.speak(text, TextToSpeech.QUEUE_ADD, params, utteranceId);
    }
}
