// Stand-in for OpenCV Android SDK's org.opencv.android.OpenCVLoader: loads OpenCV's native library
// for its Java API (org.opencv.*) from bytedeco's Linux build (org.bytedeco:opencv with the
// linux-x86_64 and linux-arm64 natives).
package org.opencv.android;

import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

import stubs.natives.HostNatives;

public class OpenCVLoader {
    private static volatile boolean loaded;

    /** @return true once the natives are loaded; false when they cannot be. */
    public static synchronized boolean init() {
        if (!loaded) {
            try {
                HostNatives.pin();
                Loader.load(opencv_java.class);
                loaded = true;
            } catch (Throwable e) {
                Log.e("OpenCVLoader", "OpenCV natives not loaded", e);
                return false;
            }
        }
        return true;
    }
}
