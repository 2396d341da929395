/*
 * Process-wide image collector reached through getInstance; its holder class creates the instance
 * in a static block. The constructor starts a dispatch thread and binds a DispatchHandler to its
 * looper. Pending images sit in a deque guarded by lock. releaseImages releases each queued image
 * and then empties the deque. The handler's message 1 first takes the oldest image out and then
 * releases the rest.
 */
package com.ixvoro.android.zview.manager.collect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.DecodeResult;

import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * This class is responsible for collecting data images.
 */
public final class ZCollector {
    /**
     * Guards pendingImages across releaseImages and the dispatch thread; Java monitors are
     * reentrant, so releaseImages may run while the caller already holds it.
     */
    public final Object lock = new Object();

    /**
     * LinkedBlockingDeque iteration is weakly consistent, so iterating it does not throw on
     * concurrent changes.
     */
    public Deque<ImageData> pendingImages = new LinkedBlockingDeque<>();
    public String eventName = "default";

    public ZCollector() {
        final HandlerThread handlerThread = new HandlerThread("ZCollector-dispatch");
        handlerThread.start();

        // Handler bound to the new thread's looper, so handleMessage runs on the dispatch thread.
        final Handler handler = new DispatchHandler(handlerThread.getLooper());
    }

    /**
     * Each image is released before the deque is cleared, so no queued image is dropped without
     * release.
     */
    public final void releaseImages() {
        synchronized (lock) {
            for (final ImageData image : pendingImages) {
                image.release();
            }
            pendingImages.clear();
        }
    }

    public void init(Context context) {
    }

    public boolean updateBackgroundImage(final ImageData imageData) {
        return false;
    }

    public void requestUpload(final DecodeResult finalResult, final DecodeResult lastResult) {
    }

    public void changeEventName(final String name) {
    }

    public static ZCollector getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is built when this class is first initialised, which happens on the first
     * getInstance call.
     */
    public static class InstanceHolder {
        public static ZCollector instance;

        static {
            instance = new ZCollector();
        }
    }

    public class DispatchHandler extends Handler {
        public DispatchHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1: {
                    ImageData background = null;
                    synchronized (lock) {
                        // Polling before releaseImages removes the oldest image from the deque, so
                        // the release loop skips it. It is null when the deque is empty.
                        background = pendingImages.pollFirst();
                        releaseImages();
                    }

                    ZLog.i("ZCollector", "performUpload");
                    Math.random();
                    throw new NullPointerException();
                }
            }
        }
    }
}
