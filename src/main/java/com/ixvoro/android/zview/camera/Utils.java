/*
 * Static helpers for CameraX frames: a readable dump of an ImageProxy's size, rotation, format and
 * plane layout; the YUV_420_888 output sizes of the first back-facing camera2 camera; and a packer
 * that copies a YUV_420_888 frame into one contiguous single-channel OpenCV Mat. The packer strips
 * row and pixel padding, leaving the full-size Y plane followed by the subsampled U and then V
 * planes.
 */
package com.ixvoro.android.zview.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import androidx.camera.core.ImageProxy;

import com.ixvoro.android.zview.core.ZLog;

import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public final class Utils {
    private static final String TAG = "ZViewCamera-Utils";

    /**
     * Builds diagnostic text: plane 0 whenever it exists, planes 1 and 2 when all three exist.
     */
    public static String getImageInfoText(ImageProxy imageProxy) {
        // A null frame returns a fixed message rather than throwing.
        if (imageProxy == null) {
            return "Image is null";
        }

        StringBuilder builder = new StringBuilder();

        builder.append("Resolution:").append(imageProxy.getWidth()).append("x").append(imageProxy.getHeight());
        builder.append("\nRotation:").append(imageProxy.getImageInfo().getRotationDegrees());

        builder.append("\nFormat:");
        // Common formats print their name; any other format prints its integer code.
        switch (imageProxy.getFormat()) {
            case ImageFormat.YUV_420_888:
                builder.append("YUV_420_888");
                break;
            case ImageFormat.NV21:
                builder.append("NV21");
                break;
            case ImageFormat.YV12:
                builder.append("YV12");
                break;
            case ImageFormat.JPEG:
                builder.append("JPEG");
                break;
            case ImageFormat.PRIVATE:
                builder.append("PRIVATE");
                break;
            default:
                builder.append(imageProxy.getFormat());
                break;
        }

        ImageProxy.PlaneProxy[] planeProxies = imageProxy.getPlanes();
        // Y stats need one plane, and chroma stats need all three. With no planes, "No planes" is
        // appended directly after the format text with no line break.
        if (planeProxies.length > 0) {
            ImageProxy.PlaneProxy planeProxy = planeProxies[0];
            builder.append("\nY byte length:").append(planeProxy.getBuffer().remaining());
            builder.append("\nY row stride:").append(planeProxy.getRowStride());
            builder.append("\nY pixel stride:").append(planeProxy.getPixelStride());

            if (planeProxies.length > 2) {
                planeProxy = planeProxies[1];
                builder.append("\nU byte length:").append(planeProxy.getBuffer().remaining());
                builder.append("\nU row stride:").append(planeProxy.getRowStride());
                builder.append("\nU pixel stride:").append(planeProxy.getPixelStride());

                planeProxy = planeProxies[2];
                builder.append("\nV byte length:").append(planeProxy.getBuffer().remaining());
                builder.append("\nV row stride:").append(planeProxy.getRowStride());
                builder.append("\nV pixel stride:").append(planeProxy.getPixelStride());
            }
        } else {
            builder.append("No planes");
        }

        return builder.toString();
    }

    /**
     * Cameras are checked in id order, and the first back-facing one's YUV_420_888 sizes are
     * returned. Having no back camera, or any exception (including an unboxing or lookup failure),
     * gives an empty array, never null.
     */
    public static Size[] getPreviewSizes(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    return map.getOutputSizes(ImageFormat.YUV_420_888);
                }
            }
        } catch (CameraAccessException e) {
            ZLog.e(TAG, "getPreviewSizes failed, can not access Camera", e);
        } catch (Exception e) {
            ZLog.e(TAG, "getPreviewSizes failed:", e);
        }

        return new Size[0];
    }

    /**
     * 从YUV420图像中按平面依次取出Y、U、V数据，构建一个单通道的 {@link Mat}
     *
     * @param image Camera捕获后的YUV420图像
     */
    public static Mat yuv420ImageToMat(ImageProxy image) {
        // Other formats return null, which `analyzeImage` treats as a frame to skip.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            ZLog.w(TAG, "yuv420ImageToMat: format:" + image.getFormat() + " not supported");
            return null;
        }
        long startTime = System.nanoTime();

        int width = image.getWidth();
        int height = image.getHeight();
        // Because `+` binds tighter than `>>`, this is (height + 1) / 2, rounding up: a height of
        // 481 gives 241 chroma rows.
        int uvHeight = height + 1 >> 1;
        int totalHeight = height + uvHeight;

        // One byte per sample across all three planes. Example: 640x480 gives 480 + 240 = 720
        // rows, or 460800 bytes: 307200 for Y and 76800 each for U and V.
        byte[] nv21 = new byte[totalHeight * width];

        ImageProxy.PlaneProxy[] planes = image.getPlanes();

        int offset = 0;

        // loop via planes of YUV streams
        for (int planeIndex = 0; planeIndex < planes.length; planeIndex++) {
            ImageProxy.PlaneProxy plane = planes[planeIndex];
            ByteBuffer buffer = plane.getBuffer();
            // Rewinding makes the copy start at byte 0 even if the buffer was read before; the
            // rewind after the loop leaves it at the start for later readers.
            buffer.rewind();

            int pixelStride = plane.getPixelStride();
            int rowStride = plane.getRowStride();

            // Chroma planes are half width and half height, rounded up, while Y is full size.
            int w = (planeIndex == 0) ? width : width + 1 >> 1;
            int h = (planeIndex == 0) ? height : uvHeight;
            // loop via rows of plane
            if (pixelStride == 1) {
                // A tightly packed plane is copied in one bulk read, and the offset advances by
                // exactly w * h.
                if (rowStride == w) {
                    // Copy whole plane from buffer to |nv21| at once.
                    buffer.get(nv21, offset, buffer.remaining());
                    offset += w * h;
                } else {
                    // Copy row by row respecting rowStride.
                    for (int r = 0; r < h; r++) {
                        // The plane has row padding, so each row starts at r * rowStride and only
                        // its first w bytes are kept.
                        buffer.position(r * rowStride);
                        buffer.get(nv21, offset, w);
                        offset += w;
                    }
                }
            } else {
                // Interleaved chroma (pixel stride above 1) is copied one row at a time into a
                // scratch array, and every pixelStride-th byte is kept.
                for (int r = 0; r < h; r++) {
                    final byte[] rowData = new byte[rowStride];
                    // For the last row, rowStride - pixelStride + 1 bytes is enough when rowStride
                    // is w * pixelStride. Example: w 320, stride 2, rowStride 640 reads 639 bytes,
                    // and the highest index used is 638.
                    if ((h - r) == 1) {
                        // 最后一行的数据可能不足 rowStride
                        buffer.get(rowData, 0, rowStride - pixelStride + 1);
                    } else {
                        buffer.get(rowData, 0, rowStride);
                        // Seek to next line only if another line exists.
                        buffer.position((r + 1) * rowStride);
                    }
                    // loop via pixels
                    for (int c = 0; c < w; ++c) {
                        // Picks sample c at byte c * pixelStride; with stride 2 these are bytes 0,
                        // 2, 4 and so on.
                        nv21[offset++] = rowData[c * pixelStride];
                    }
                }
            }
            buffer.rewind();
        }
        // The Mat has totalHeight rows by width columns of unsigned bytes and is filled from the
        // packed array starting at (0, 0).
        Mat mat = new Mat(totalHeight, width, CvType.CV_8UC1);
        mat.put(0, 0, nv21);

        long costTime = System.nanoTime() - startTime;
        // Elapsed nanoseconds divided by 1,000,000 give milliseconds for the verbose log.
        ZLog.v(TAG, String.format("yuv420ImageToMat costTime %.2fms", costTime / 1000000f));
        return mat;
    }
}
