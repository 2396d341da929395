// Stand-in for CameraX (androidx.camera, device camera; frames come from stubs.camera.StillCamera):
// androidx.camera.core.ImageAnalysis: while bound and its lifecycle started, hands the analyzer a
// YUV_420_888 frame of the still picture about every 100 ms on the analyzer's executor, one frame at a
// time (a frame is given only after the previous one was closed, as STRATEGY_KEEP_ONLY_LATEST drops
// the rest).
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.camera.StillCamera;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    static final long FRAME_INTERVAL_MILLIS = 100;

    private volatile Executor executor;
    private volatile Analyzer analyzer;
    private volatile boolean active;
    private final AtomicBoolean frameOpen = new AtomicBoolean(false);
    private ScheduledExecutorService pump;

    ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public synchronized void setActive(boolean active) {
        this.active = active;
        if (active && pump == null) {
            pump = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "StillCamera-frames");
                thread.setDaemon(true);
                return thread;
            });
            pump.scheduleWithFixedDelay(this::offerFrame, 0, FRAME_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void unbind() {
        active = false;
        if (pump != null) {
            pump.shutdownNow();
            pump = null;
        }
    }

    private void offerFrame() {
        StillCamera.Frame frame = StillCamera.current();
        Analyzer target = analyzer;
        Executor targetExecutor = executor;
        if (!active || frame == null || target == null || targetExecutor == null) {
            return;
        }
        if (frameOpen.compareAndSet(false, true)) {
            try {
                targetExecutor.execute(() -> target.analyze(new FrameProxy(frame)));
            } catch (RuntimeException rejected) {
                frameOpen.set(false);
            }
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        /**
         * The strategy is ignored; delivery always acts as keep-only-latest, with one open frame
         * at a time.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        /**
         * Ignored: frames keep the still picture's own size.
         */
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    private final class FrameProxy implements ImageProxy {
        private final StillCamera.Frame frame;
        private final PlaneProxy[] planes;

        FrameProxy(StillCamera.Frame frame) {
            this.frame = frame;
            byte[][] i420 = frame.i420();
            int chromaWidth = (frame.width + 1) / 2;
            // Strides are fixed here: the luma row stride is the width and the chroma planes are
            // planar with pixel stride 1; device frames may pad rows or interleave chroma, so
            // readers must honour the strides.
            planes = new PlaneProxy[]{plane(i420[0], frame.width), plane(i420[1], chromaWidth), plane(i420[2], chromaWidth)};
        }

        private PlaneProxy plane(byte[] data, int rowStride) {
            ByteBuffer buffer = ByteBuffer.wrap(data).asReadOnlyBuffer();
            return new PlaneProxy() {
                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }

                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return frame.width;
        }

        @Override
        public int getHeight() {
            return frame.height;
        }

        @Override
        public ImageInfo getImageInfo() {
            // Rotation is always 0 here; CameraX reports the frame's rotation relative to the
            // target.
            return () -> 0;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            frameOpen.set(false);
        }
    }
}
