/*
 * Static helpers that carry Android bitmaps and camera buffers into OpenCV Mats, then crop,
 * resize, rotate and recolor them. Pixel formats are passed as the integer codes listed on
 * convertFormat, which dispatches by target format to one converter per target. Each converter
 * then picks an Imgproc color code by source format. Several helpers return their input Mat itself
 * when no work is needed, while the converters return a clone in that case, so callers cannot
 * assume a fresh Mat. The OpenCV classes need their native library, which init loads, before Mats
 * can be made.
 */
package com.ixvoro.android.zview.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.imgproc.Imgproc;

public final class OpenCVUtils {

    // 加载opencv的库
    public static boolean init() {
        // Exceptions from the loader are logged and reported as false rather than thrown.
        try {
            return OpenCVLoader.init();
        } catch (Exception e) {
            ZLog.e("OpenCVUtils", "init failed.", e);
        }
        return false;
    }

    public static Mat bitmapToMat(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // For an ARGB_8888 bitmap, Utils.bitmapToMat fills a four-channel RGBA Mat.
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        return mat;
    }

    public static Bitmap matToBitmap(Mat mat) {
        if (mat == null) {
            return null;
        }
        final int w = mat.width();
        final int h = mat.height();
        // The target bitmap is created at the Mat's width and height in ARGB_8888, which
        // Utils.matToBitmap then fills.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }

    /**
     * 裁剪Mat
     */
    public static Mat cropMat(Mat prev, Rect rect) {
        // Converts OpenCV's width and height into the exclusive right and bottom edges that the
        // four-edge overload takes.
        return cropMat(prev, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
    }

    public static Mat cropMat(Mat prev, android.graphics.Rect rect) {
        return cropMat(prev, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Coordinates are truncated to int, then clamped to the Mat: a right of 700.9 on a 640-wide
     * Mat becomes 640. An empty or inverted range yields a fresh 1×1 Mat of the same type instead
     * of failing. Otherwise submat returns a view that shares pixels with prev.
     */
    public static Mat cropMat(Mat prev, double x, double y, double right, double bottom) {
        int top = Math.max((int) y, 0);
        int left = Math.max((int) x, 0);
        int bot = Math.min((int) bottom, prev.height());
        int rig = Math.min((int) right, prev.width());
        if (top >= bot || left >= rig) {
            return new Mat(1, 1, prev.type());
        } else {
            return prev.submat(top, bot, left, rig);
        }
    }

    public static Mat resizeMat(Mat prev, int width, int height) {
        org.opencv.core.Size size = prev.size();
        // Sizes are compared exactly, and a match returns prev itself rather than a copy.
        if ((size.width == width) && (size.height == height)) {
            return prev;
        }
        Mat mat = new Mat();
        Imgproc.resize(prev, mat, new org.opencv.core.Size(width, height));
        return mat;
    }

    /**
     * 顺时针旋转Mat
     */
    public static Mat rotateMat(Mat prev, int degree) {
        // Only 90, 180 and 270 are recognised; any other degree, including -90 or 360, returns
        // prev unchanged.
        int rotate = -1;
        switch (degree) {
            case 90:
                rotate = Core.ROTATE_90_CLOCKWISE;
                break;
            case 180:
                rotate = Core.ROTATE_180;
                break;
            case 270:
                rotate = Core.ROTATE_90_COUNTERCLOCKWISE;
                break;
            default:
                break;
        }

        if (rotate > -1) {
            Mat mat = new Mat();
            Core.rotate(prev, mat, rotate);
            return mat;
        } else {
            return prev;
        }
    }

    /**
     * 裁剪Mat
     */
    public static Mat cropMat(Mat prev, Location rect) {
        // Angles under one degree in magnitude are treated as upright and cropped directly,
        // skipping the full-image warp.
        if (Math.abs(rect.getDegree()) < 1) {
            return cropMat(prev, rect.toRect());
        } else {
            float x = rect.getCenter().getX();
            float y = rect.getCenter().getY();
            float width = rect.getSize().getWidth();
            float height = rect.getSize().getHeight();
            float degree = rect.getDegree();
            return cropMat(prev, x, y, width, height, degree);
        }
    }

    public static Mat cropMat(Mat prev, RotatedRect rect) {
        return cropMat(prev, rect.center.x, rect.center.y, rect.size.width, rect.size.height, rect.angle);
    }

    /**
     * Rotates the whole image about the box center by angle degrees, positive meaning
     * counter-clockwise in OpenCV, then crops the upright box around that center. The warped image
     * keeps prev's size, so content turned past the edges is lost and uncovered areas take the
     * default zero border. The crop then clamps as the four-edge overload does.
     */
    public static Mat cropMat(Mat prev, double x, double y, double width, double height, double angle) {
        Mat rotationMat = Imgproc.getRotationMatrix2D(new org.opencv.core.Point(x, y), angle, 1.0);
        Mat desc = new Mat();
        Imgproc.warpAffine(prev, desc, rotationMat, prev.size());

        double halfWidth = width / 2.;
        double halfHeight = height / 2.;
        int rotatedX = (int) (x - halfWidth);
        int rotatedY = (int) (y - halfHeight);
        int rotatedRight = (int) (x + halfWidth);
        int rotatedBottom = (int) (y + halfHeight);

        return cropMat(desc, rotatedX, rotatedY, rotatedRight, rotatedBottom);
    }

    /**
     * 将Mat从srcFormat转为dstFormat(opencv)
     * 格式: 1 gray, 100 RGB, 101 RGBA, 200 NV21, 201 NV12, 301 I420, 302 YV12
     */
    public static Mat convertFormat(Mat srcMat, int srcFormat, int dstFormat) {
        // Equal formats return srcMat itself, whereas the converters below clone it. Only gray,
        // RGB, RGBA and I420 are accepted as targets; NV21, NV12 and YV12 targets throw.
        if (dstFormat == srcFormat) {
            return srcMat;
        }
        switch (dstFormat) {
            case 1: // gray
                return convertToGrayMat(srcMat, srcFormat);
            case 100: // RGB
                return convertToRgbMat(srcMat, srcFormat);
            case 101: // RGBA
                return convertToRgbaMat(srcMat, srcFormat);
            case 301: // I420
                return convertToYuvI420Mat(srcMat, srcFormat);
            default:
                throw new IllegalArgumentException("unsupported dest format:" + dstFormat);
        }
    }

    /**
     * 将内容本格式丰转为Rgb(opencv)
     */
    public static Mat convertToRgbMat(Mat srcMat, int format) {
        int code;
        switch (format) {
            case 100: // RGB
                return srcMat.clone();
            case 101: // RGBA
                code = Imgproc.COLOR_RGBA2RGB;
                break;
            case 200: // NV21
                code = Imgproc.COLOR_YUV2RGB_NV21;
                break;
            case 201: // NV12
                code = Imgproc.COLOR_YUV2RGB_NV12;
                break;
            case 301: // I420
                code = Imgproc.COLOR_YUV2RGB_I420;
                break;
            case 302: // YV12
                code = Imgproc.COLOR_YUV2RGB_YV12;
                break;
            case 1: // gray
                code = Imgproc.COLOR_GRAY2RGB;
                break;
            default:
                throw new IllegalArgumentException("unsupported source format:" + format);
        }
        // cvtColor allocates desc with the size and channel count the code implies. The YUV codes
        // expect the planes stacked in one single-channel Mat of one and a half times the image
        // height.
        Mat desc = new Mat();
        Imgproc.cvtColor(srcMat, desc, code);
        return desc;
    }

    /**
     * 将内容本格式丰转为Rgba(opencv)
     */
    public static Mat convertToRgbaMat(Mat srcMat, int format) {
        int code;
        switch (format) {
            case 100: // RGB
                code = Imgproc.COLOR_RGB2RGBA;
                break;
            case 101: // RGBA
                return srcMat.clone();
            case 200: // NV21
                code = Imgproc.COLOR_YUV2RGBA_NV21;
                break;
            case 201: // NV12
                code = Imgproc.COLOR_YUV2RGBA_NV12;
                break;
            case 301: // I420
                code = Imgproc.COLOR_YUV2RGBA_I420;
                break;
            case 302: // YV12
                code = Imgproc.COLOR_YUV2RGBA_YV12;
                break;
            case 1: // gray
                code = Imgproc.COLOR_GRAY2RGBA;
                break;
            default:
                throw new IllegalArgumentException("unexpected source format:" + format);
        }
        Mat desc = new Mat();
        Imgproc.cvtColor(srcMat, desc, code);
        return desc;
    }

    /**
     * 将内容本格式丰转为Gray(opencv)
     */
    public static Mat convertToGrayMat(Mat srcMat, int format) {
        int code;
        switch (format) {
            case 1: // gray
                return srcMat.clone();
            case 100: // RGB
                code = Imgproc.COLOR_RGB2GRAY;
                break;
            case 101: // RGBA
                code = Imgproc.COLOR_RGBA2GRAY;
                break;
            case 200: // NV21
            case 201: // NV12
            case 301: // I420
            case 302: // YV12
                // The gray code reads only the leading luma rows, which all four listed YUV
                // layouts store in the same place, so one code serves them all.
                code = Imgproc.COLOR_YUV2GRAY_I420;
                break;
            default:
                throw new IllegalArgumentException("unsupported source format:" + format);
        }
        Mat desc = new Mat();
        Imgproc.cvtColor(srcMat, desc, code);
        return desc;
    }

    /**
     * 将内容本格式丰转为YuvI420(opencv)
     */
    public static Mat convertToYuvI420Mat(Mat srcMat, int format) {
        int code;
        switch (format) {
            case 301: // I420
                return srcMat.clone();
            case 100: // RGB
                code = Imgproc.COLOR_RGB2YUV_I420;
                break;
            case 101: // RGBA
                code = Imgproc.COLOR_RGBA2YUV_I420;
                break;
            case 200: // NV21
            case 201: // NV12
            case 302: // YV12
            case 1: // gray, like the YUV layouts above: go through RGB first
                // The recursion ends after one step, because the RGB intermediate comes back in
                // with format 100, which converts directly.
                return convertToYuvI420Mat(convertToRgbMat(srcMat, format), 100);
            default:
                throw new IllegalArgumentException("unexpected source format:" + format);
        }
        Mat desc = new Mat();
        Imgproc.cvtColor(srcMat, desc, code);
        return desc;
    }

    /**
     * 将内容为format的YUV转为Mat(opencv)
     */
    public static Mat yuvToBgrMat(byte[] yuv, int format, int width, int height) {
        // The Y plane's rows plus half as many again, rounded up, for chroma: height 480 gives 720
        // rows and 481 gives 722, each width bytes wide. put copies the buffer in from the
        // top-left, row by row.
        Mat mat = new Mat(height + (height + 1) / 2, width, CvType.CV_8UC1);
        mat.put(0, 0, yuv);
        int type;
        // YV12 gets its own code; every other format is decoded as NV21.
        switch (format) {
            case ImageFormat.YV12:
                type = Imgproc.COLOR_YUV2BGR_YV12;
                break;
            default:
                type = Imgproc.COLOR_YUV2BGR_NV21;
                break;
        }
        Mat desc = new Mat();
        Imgproc.cvtColor(mat, desc, type);
        return desc;
    }

    public static Mat yuvToGrayMat(byte[] yuv, int format, int width, int height) {
        // y分量占w*h个字节，u,v分量各占(w+1)/2 * (h+1)/2
        Mat mat = new Mat(height + (height + 1) / 2, width, CvType.CV_8UC1);
        mat.put(0, 0, yuv);
        switch (format) {
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                Mat desc = new Mat();
                Imgproc.cvtColor(mat, desc, Imgproc.COLOR_YUV2GRAY_I420);
                return desc;
            default:
                // Any other format is treated as a bare height × width gray plane read from the
                // start of the buffer.
                ZLog.w("OpenCVUtils", "unknown format");
                mat = new Mat(height, width, CvType.CV_8UC1);
                mat.put(0, 0, yuv);
                return mat;
        }
    }
}
