/*
 * Helpers the camera tests share: a tap past the app's double-click guard, starting
 * `ZInitProvider` by hand, and loops that run the main looper against wall-clock time. Camera
 * frames and scan results come from other threads, so these loops sleep between looper runs
 * instead of only advancing the looper's clock.
 */
package com.dratavia.poststation.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixvoro.android.zview.manager.ZInitProvider;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import app.util3.ClickThrottle;

/**
 * Runs the main looper (camera frames and scan results arrive from other threads) until a condition holds;
 * starts the app's ZInitProvider as a device does at process start (Robolectric creates manifest providers
 * only when first queried), which loads OpenCV's natives.
 */
public final class ScanScreens {
    private ScanScreens() {
    }

    /** A user's tap: past the app's double-click guard (ClickThrottle), as a tap a while after the last one. */
    public static void tap(View view) {
        ClickThrottle.lastClickTime = 0;
        view.performClick();
    }

    public static void startInitProvider() {
        // Registers the provider under this authority, which runs its `onCreate` at once.
        Robolectric.setupContentProvider(ZInitProvider.class, "com.dratavia.poststation.zview-init");
    }

    /**
     * Checks the condition first, then idles the looper and sleeps 20 ms, repeating until the
     * condition holds. It fails with "timed out" once wall time passes the deadline. For example,
     * a 30000 ms wait polls about 1500 times at most.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for this long (a camera keeps sending frames meanwhile). */
    public static void runFor(long millis) {
        // Runs for wall time regardless of what happens, idling every 20 ms so results posted by
        // camera threads are handled meanwhile.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
