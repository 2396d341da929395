// Stand-in for Huawei HMS Scan Kit's com.huawei.hms.hmsscankit.RemoteView (not served on Maven
// Central): the embedded scan view. While resumed it scans what the camera sees (the still picture of
// stubs.camera.StillCamera) with ZXing about every 200 ms over the whole picture, and hands each
// barcode found to the result callback on the main thread, as the real view does continuously.
// The light is the camera's torch (StillCamera).
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.camera.StillCamera;

public class RemoteView extends FrameLayout {
    static final long SCAN_INTERVAL_MILLIS = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile OnResultCallback callback;
    private volatile ScheduledExecutorService scanner;

    RemoteView(Context context) {
        super(context);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public boolean getLightStatus() {
        return StillCamera.isTorchOn();
    }

    public void switchLight() {
        StillCamera.setTorch(!StillCamera.isTorchOn());
    }

    /**
     * Empty in this stub. The Scan Kit view sets itself up in onCreate, but here nothing happens
     * until onResume starts the scan loop.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public synchronized void onResume() {
        if (scanner == null) {
            scanner = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "RemoteView-scan");
                thread.setDaemon(true);
                return thread;
            });
            scanner.scheduleWithFixedDelay(this::scanOnce, 0, SCAN_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void onPause() {
        if (scanner != null) {
            scanner.shutdownNow();
            scanner = null;
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        onPause();
    }

    private void scanOnce() {
        StillCamera.Frame frame = StillCamera.current();
        if (frame == null || callback == null) {
            return;
        }
        String text;
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.width, frame.height, frame.argb))));
            text = result.getText();
        } catch (NotFoundException e) {
            return;
        } finally {
            reader.reset();
        }
        HmsScan[] scans = {new HmsScan(text)};
        mainHandler.post(() -> {
            OnResultCallback target = callback;
            if (target != null && scanner != null) {
                target.onResult(scans);
            }
        });
    }

    public static class Builder {
        private Activity context;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        /** The whole picture is scanned; the box only frames the view. */
        public Builder setBoundingBox(Rect boundingBox) {
            return this;
        }

        /** 0 scans every format (the only value the code passes). */
        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }
}
