/*
 * Public entry point that wires decoders, decode mode, camera frames and result delivery into a
 * single DecodeProcessor. Bar and tel decoders are registered with the processor, and setMode
 * turns a bitmask into the processor's enable and required flags. bindCameraView hands the camera
 * the SequenceAnalyzer, which forwards each frame to sequenceDecode under the current event name.
 * The processor calls back into onDecoderResult, which posts the paired results to the listener on
 * the chosen Handler, the main thread by default. Statistics and error events go to the ZAnalyzer
 * singleton, and event name changes are also passed to ZCollector.
 */
package com.ixvoro.android.zview.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.ixvoro.android.zview.camera.CameraViewImpl;
import com.ixvoro.android.zview.camera.ImageAnalyzer;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.manager.analysis.Event;
import com.ixvoro.android.zview.manager.analysis.Statistics;
import com.ixvoro.android.zview.manager.analysis.ZAnalyzer;
import com.ixvoro.android.zview.manager.collect.ZCollector;
import com.ixvoro.android.zview.manager.process.DecodeProcessor;

import java.util.List;

public final class ZManager {
    public static final String DEFAULT_EVENT_NAME = "default";
    /**
     * Each mode is a mask over the bits described in setMode: MODE_BAR 17 is 0x11 (bar enabled and
     * required), MODE_TEL 4352 is 0x1100, MODE_BAR_TEL 4369 is 0x1111, MODE_TEL_FREEBAR 4353 is
     * 0x1101 (tel required, bar optional) and MODE_BAR_FREETEL 273 is 0x111 (bar required, tel
     * optional).
     */
    public static final int MODE_BAR = 17;
    public static final int MODE_TEL = 4352;
    public static final int MODE_BAR_TEL = 4369;
    public static final int MODE_TEL_FREEBAR = 4353;
    public static final int MODE_BAR_FREETEL = 273;
    public final ImageAnalyzer imageAnalyzer;
    public String eventName = DEFAULT_EVENT_NAME;
    public final DecodeProcessor decodeProcessor;
    public OnDecodeListener listener;
    /**
     * Callbacks are posted here; it defaults to the main looper and can be replaced through the
     * two-argument setOnDecodeListener.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Mode
    public int mode;

    public ZManager() {
        // Delegates to ZManager(int), so the default mode decodes bars only.
        this(MODE_BAR);
    }

    public void addBarDecoder(Decoder decoder) {
        if (decoder == null) {
            ZLog.e("ZManager", "bar decoder is null");
            return;
        }
        decodeProcessor.addBarDecoder(decoder);
    }

    public void addBarDecoders(Decoder... decoders) {
        for (Decoder decoder : decoders) {
            addBarDecoder(decoder);
        }
    }

    public void addTelDecoder(Decoder decoder) {
        if (decoder == null) {
            ZLog.e("ZManager", "tel decoder is null");
            return;
        }

        decodeProcessor.addTelDecoder(decoder);
    }

    public void addTelDecoders(Decoder... decoders) {
        for (Decoder decoder : decoders) {
            addTelDecoder(decoder);
        }
    }

    public void bindCameraView(CameraViewImpl view) {
        if (view != null) {
            view.setImageAnalyzer(imageAnalyzer);
        }
    }

    /**
     * Decodes a single Bitmap through singleDecode under the current event name, independent of
     * camera frames.
     */
    public Result decodeImage(Bitmap image) {
        ImageData imageData = ImageData.fromBitmap(image);
        return decodeProcessor.singleDecode(eventName, imageData);
    }

    public String getEventName() {
        return eventName;
    }

    public int getMode() {
        return mode;
    }

    public List<Statistics> getStatistics() {
        return ZAnalyzer.getInstance().getStatistics();
    }

    public boolean isConsumeImageEnabled() {
        return decodeProcessor.isConsumeImageEnabled();
    }

    /**
     * Decoding counts as active whenever the processor is not paused.
     */
    public boolean isDecoding() {
        return !decodeProcessor.isPaused();
    }

    public void onDecoderResult(DecodeResult barResult, DecodeResult telResult) {
        // Copied to a local so the posted task uses the listener set when the result arrived, even
        // if the field is replaced before the task runs.
        OnDecodeListener listener = this.listener;
        if (listener != null) {
            // Result takes the tel result first and the bar result second, the reverse of this
            // method's parameters.
            handler.post(() -> listener.onDecodeResult(new Result(telResult, barResult)));
        }
    }

    public void recordErrorResult(DecodeResult result) {
        Event errorEvent = Event.createFromResult(eventName, result);
        ZAnalyzer.getInstance().recordErrorResultEvent(errorEvent);
    }

    public void release() {
        decodeProcessor.releaseDecoders();
    }

    public boolean removeBarDecoder(Decoder decoder) {
        if (decoder == null) {
            return false;
        }
        return decodeProcessor.removeBarDecoder(decoder);
    }

    public boolean removeTelDecoder(Decoder decoder) {
        if (decoder == null) {
            return false;
        }
        return decodeProcessor.removeTelDecoder(decoder);
    }

    public void resetStatistics() {
        ZAnalyzer.getInstance().resetStatistics();
    }

    public void setBarValidMills(long validMills) {
        decodeProcessor.setBarValidMills(validMills);
    }

    public void setConsumeImageEnabled(boolean enable) {
        decodeProcessor.setConsumeImageEnabled(enable);
    }

    public void setDecodeBarFirstly(boolean decodeFirstly) {
        decodeProcessor.setDecodeBarFirstly(decodeFirstly);
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
        // ZCollector receives the new name as well.
        ZCollector.getInstance().changeEventName(this.eventName);
    }

    public void setMode(@Mode int mode) {
        // Reconfigures only on change; since mode starts at 0, a manager constructed with 0 never
        // calls configMode.
        if (this.mode != mode) {
            this.mode = mode;
            // 0x1: bar enabled, 0x10: bar required, 0x100: tel enabled, 0x1000: tel required
            boolean enableDecodeBar = (mode & 0x1) > 0;
            boolean enableDecodeTel = (mode & 0x100) > 0;
            boolean barRequired = (mode & 0x10) > 0;
            boolean telRequired = (mode & 0x1000) > 0;

            decodeProcessor.configMode(enableDecodeBar, barRequired, enableDecodeTel, telRequired);
        }
    }

    public void setOnDecodeListener(OnDecodeListener listener) {
        this.listener = listener;
    }

    public void setOnDecodeListener(OnDecodeListener listener, Handler handler) {
        // The new handler is used for every later delivery.
        this.handler = handler;
        this.listener = listener;
    }

    public void setTelValidMills(long validMills) {
        decodeProcessor.setTelValidMills(validMills);
    }

    public void setWaitingMills(long waitingMills) {
        decodeProcessor.setWaitingMills(waitingMills);
    }

    public void startDecode() {
        decodeProcessor.startDecode();
    }

    public void startDecode(String eventName) {
        // The event name is updated, and ZCollector notified, before decoding starts.
        setEventName(eventName);
        decodeProcessor.startDecode();
    }

    public void stopDecode() {
        decodeProcessor.stopDecode();
    }

    public ZManager(@Mode int mode) {
        // The analyzer and processor must exist before setMode, which calls into decodeProcessor.
        imageAnalyzer = new SequenceAnalyzer();
        decodeProcessor = new DecodeProcessor(this);
        setMode(mode);
    }

    /**
     * Pairs the tel and bar outcomes of one decode for the listener.
     */
    public static class Result {
        @NonNull
        public DecodeResult telResult;
        @NonNull
        public DecodeResult barResult;

        public Result(@NonNull DecodeResult telResult, @NonNull DecodeResult barResult) {
            this.telResult = telResult;
            this.barResult = barResult;
        }

        @NonNull
        public DecodeResult getBarResult() {
            return barResult;
        }

        @NonNull
        public DecodeResult getTelResult() {
            return telResult;
        }
    }

    public interface OnDecodeListener {
        void onDecodeResult(@NonNull ZManager.Result result);
    }

    /**
     * As an inner class it reads eventName and decodeProcessor from the enclosing manager on each
     * call, so a name change applies to the next frame.
     */
    public class SequenceAnalyzer implements ImageAnalyzer {
        @Override
        public final boolean analysis(ImageData imageData) {
            return decodeProcessor.sequenceDecode(eventName, imageData);
        }

        @Override
        public boolean available() {
            // Reports unavailable while the processor is paused.
            return !decodeProcessor.isPaused();
        }
    }

    public @interface Mode {
    }
}
