/*
 * Process-wide statistics gatherer reached through getInstance, whose holder class builds the
 * single instance. The constructor starts a dedicated handler thread and binds a message handler
 * to its looper. Statistics live in a two-level map keyed by strings, which code must only touch
 * while holding lock.
 */
package com.ixvoro.android.zview.manager.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.ixvoro.android.zview.core.ZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this class provides ability to gather statistics.
 */
public final class ZAnalyzer {
    public static final int SAVE_STATISTICS_DELAY_MILLIS;
    public static final int UPLOAD_STATISTICS_DELAY_MILLIS = 1000;

    static {
        SAVE_STATISTICS_DELAY_MILLIS = 1000;
    }

    /**
     * Monitor named by the GuardedBy annotation on statistics; every access to that map is meant
     * to synchronize on it.
     */
    public final Object lock = new Object();
    @GuardedBy("lock")
    public final Map<String, Map<String, Statistics>> statistics = new HashMap<>();

    /**
     * One Runnable bound to uploadStatistics, created once so repeated posts and removals refer to
     * the same object.
     */
    public final Runnable uploadTask = this::uploadStatistics;

    public ZAnalyzer() {
        // start must come before getLooper, because the looper only exists once the thread runs.
        final HandlerThread handlerThread = new HandlerThread("ZAnalyzer-handler");
        handlerThread.start();

        final Handler handler = new Handler(handlerThread.getLooper()) {
            // Any exception raised during the upload attempt is caught and logged with its
            // message, so it does not escape onto the handler thread.
            private void tryUploadStatistics() {
                ZLog.i("ZAnalyzer", "upload statistics start");
                try {
                    // obtaining the STS token always fails here
                    throw new NullPointerException();
                } catch (Exception e) {
                    ZLog.i("ZAnalyzer", "upload statistics error, get STS token failed:" + e.getMessage());
                }
            }

            @Override
            public void handleMessage(@NonNull final Message msg) {
                // Only message codes 100 and 200 have cases; any other what value falls through
                // and is ignored.
                switch (msg.what) {
                    case 100: {
                        throw new NullPointerException();
                    }
                    case 200: {
                        throw new NullPointerException();
                    }
                }
            }


        };
    }

    public void init(Context context) {

    }

    public void recordNewResultEvent(final Event event) {

    }

    public void recordErrorResultEvent(final Event event) {

    }

    public List<Statistics> getStatistics() {
        return new ArrayList<>();
    }

    public void resetStatistics() {

    }

    private void uploadStatistics() {
    }

    /**
     * The JVM initialises InstanceHolder, and so constructs the analyzer and starts its thread,
     * only on the first call here. Class initialisation guarantees one instance even under
     * concurrent first calls.
     */
    public static ZAnalyzer getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static final ZAnalyzer instance = new ZAnalyzer();
    }
}
