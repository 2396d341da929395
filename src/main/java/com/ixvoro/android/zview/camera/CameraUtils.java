/*
 * Static helpers for the camera view: a single-thread executor for camera work off the main
 * thread, a check of the CAMERA permission, and a choice of preview size by closeness of area.
 */
package com.ixvoro.android.zview.camera;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;

import androidx.core.content.PermissionChecker;

import com.ixvoro.android.zview.core.Size;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @hide
 */
public final class CameraUtils {
    /**
     * A single thread makes queued camera tasks run one at a time and in submission order.
     */
    public static ExecutorService CAMERA_EXECUTOR = Executors.newSingleThreadExecutor(r -> new Thread(null, r, "ZView-Camera"));

    private CameraUtils() {
    }

    public static boolean checkCameraPermission(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Skips sizes whose area falls outside the range and returns an exact area match at once.
     * Otherwise it keeps the first size with the smallest area difference, and falls back to
     * maxSize when nothing qualifies. Aspect ratio is not considered. For example, a 1080x1920
     * target has area 2,073,600 and matches 1920x1080 exactly.
     */
    public static Size findBestSize(Camera camera, Size maxSize) {
        Size size = maxSize;
        List<Camera.Size> cameraSizes = camera.getParameters().getSupportedPreviewSizes();
        if (cameraSizes != null && !cameraSizes.isEmpty()) {
            int inputAreaInt = maxSize.getWidth() * maxSize.getHeight();
            int bestDiff = Integer.MAX_VALUE;
            Size bestSize = null;
            for (Camera.Size item : cameraSizes) {
                int itemAreaInt = item.width * item.height;
                // 只考虑面积在 320x480 到 1920x1080 之间的尺寸
                if (itemAreaInt < 320 * 480 || itemAreaInt > 1920 * 1080) {
                    continue;
                }
                if (itemAreaInt == inputAreaInt) {
                    return Size.fromCameraSize(item);
                }
                int itemDiffInt = Math.abs(inputAreaInt - itemAreaInt);
                if (itemDiffInt < bestDiff) {
                    bestDiff = itemDiffInt;
                    bestSize = Size.fromCameraSize(item);
                }
            }
            if (bestSize != null) {
                size = bestSize;
            }
        } else {
            size = maxSize;
        }
        return size;
    }
}
