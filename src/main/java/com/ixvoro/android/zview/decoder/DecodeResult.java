/*
 * Holds the outcome of one decode attempt: the frame and decoder, a success flag, the text, its
 * content type, confidence and time, plus a settable location and an extras map. Image accessors
 * delegate to the source ImageData. getContentBitmap and getContentMat cut the located region out
 * of the cropped and rotated image and hand back objects the caller frees. The frame itself is
 * freed through releaseImageSource.
 */
package com.ixvoro.android.zview.decoder;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoro.android.zview.core.BitmapUtils;
import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.OpenCVUtils;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.core.image.ImageFormat;

import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Mat;

/**
 * 解码结果
 */
public final class DecodeResult {

    /**
     * Shared failure result with no frame or decoder. Because source is null, the image accessors
     * throw NullPointerException on it.
     */
    public static final DecodeResult EMPTY = new DecodeResult(null,
            null,
            false,
            null,
            ContentType.empty(),
            0,
            0);

    /**
     * 源数据
     */
    public final ImageData source;
    public final DecoderInfo decoder;
    public final boolean decoded;
    public final String content;
    public final ContentType format;

    /**
     * 置信度
     */
    public final float confidence;

    /**
     * 解码耗时
     */
    public final float costMillis;

    /**
     * Null until setLocation is called, and while it is null the content getters return null.
     */
    @Nullable
    public Location location;

    /**
     * Created on the first putExtra.
     */
    public Map<String, Object> extras;

    public DecodeResult(ImageData source,
                 DecoderInfo decoder,
                 boolean decoded,
                 String content,
                 ContentType format,
                 float confidence,
                 float costMillis) {
        this.source = source;
        this.decoder = decoder;
        this.decoded = decoded;
        this.content = content;
        this.format = format;
        this.confidence = confidence;
        this.costMillis = costMillis;
    }

    /**
     * 设置内容位置
     *
     * @param location
     */
    public void setLocation(@NonNull Location location) {
        this.location = location;
    }

    /**
     * 获取源数据
     *
     * @return
     */
    public ImageData getSource() {
        return source;
    }

    public DecoderInfo getDecoder() {
        return decoder;
    }

    public boolean isDecoded() {
        return decoded;
    }

    @NonNull
    public String getContent() {
        // Null content from a failed decode reads as an empty string.
        return content == null ? "" : content;
    }

    public ContentType getFormat() {
        return format;
    }

    public float getConfidence() {
        return confidence;
    }

    /**
     * 获取当前解码结果的耗时
     *
     * @return
     */
    public float getCostMillis() {
        return costMillis;
    }

    /**
     * 获取当前解码结果的位置，整形矩形区域数据
     *
     * @return 位置数据
     */
    @Nullable
    public Rect getLocationRect() {
        return location != null ? location.toRect() : null;
    }

    /**
     * 获取当前解码结果的位置，浮点数矩形区域数据
     *
     * @return 位置数据
     */
    @Nullable
    public Location getLocation() {
        return location;
    }

    /**
     * 获取关联的原始数据（经过裁剪/旋转后的）的 Bitmap 对象。
     *
     * @return
     */
    public Bitmap getSourceBitmap() {
        return source.getSourceBitmap();
    }

    /**
     * 获取按照目标格式从原始数据（经过裁剪/旋转后）生成的Mat对象
     *
     * @param imageFormat 目标数据格式
     */
    public Mat getSourceMat(@ImageFormat int imageFormat) {
        return source.getSourceMat(imageFormat);
    }

    /**
     * 获取与当前结果对象对应的原始 Bitmap（未经任何旋转或裁剪）。
     *
     * @return Bitmap
     */
    public Bitmap getRawBitmap() {
        return source.getRawBitmap();
    }

    /**
     * 获取原始 Mat 图像（未经任何旋转或裁剪）。
     *
     * @return Mat
     */
    public Mat getRawMat() {
        return source.getRawMat();
    }

    /**
     * 获取与当前结果对象对应的原始 Bitmap（未经任何裁剪，但应用了数据源的旋转角度）。
     * 返回的 Bitmap 由调用者回收。
     *
     * @return Bitmap
     */
    public Bitmap getRotatedRawBitmap() {
        return source.getRotatedRawBitmap();
    }

    /**
     * 获取与当前结果对象对应的图片截图。如果没有内容位置，则返回null。
     * 获取的图片将是已经旋转的截图，不会保留原始截图的旋转角度。
     * 返回的 Bitmap 由调用者回收。
     *
     * @return Bitmap
     */
    @Nullable
    public Bitmap getContentBitmap() {
        // Without a location there is nothing to cut, so null comes back before any Bitmap is
        // built.
        if (location == null) {
            return null;
        }

        Bitmap targetBitmap = null;
        // The intermediate source is recycled in finally unless it became the result or is the
        // frame's own bitmap.
        Bitmap source = getSourceBitmap();
        try {
            float degree = location.getDegree();
            // Angles of up to one degree either way count as upright and take the plain crop.
            // Larger ones pass the centre, size and angle to wrapAffine.
            if (Math.abs(degree) > 1) {
                targetBitmap = BitmapUtils.wrapAffine(source,
                        location.getCenter().getX(),
                        location.getCenter().getY(),
                        location.getSize().getWidth(),
                        location.getSize().getHeight(),
                        degree);
            } else {
                // The int cast truncates toward zero and the edges are then clamped to the source:
                // left -3.5 becomes -3 and then 0, and right 210.8 on a 200-wide bitmap becomes
                // 200.
                int left = (int) location.getLeft();
                int top = (int) location.getTop();
                left = Math.max(left, 0);
                top = Math.max(top, 0);
                int right = (int) location.getRight();
                right = Math.min(right, source.getWidth());
                int bottom = (int) location.getBottom();
                bottom = Math.min(bottom, source.getHeight());
                targetBitmap = Bitmap.createBitmap(source,
                        left,
                        top,
                        right - left,
                        bottom - top);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a failed cut returns null instead of throwing.
            ZLog.w("DecodeResult", "getContentBitmap failed", e);
        } finally {
            // Frees the intermediate only when it is neither the returned Bitmap nor the frame's
            // held Bitmap, which cropAndRotateBitmap can return as is.
            if (source != null && source != targetBitmap && source != this.source.getRawData()) {
                source.recycle();
            }
        }
        return targetBitmap;
    }

    /**
     * 获取与当前结果对象对应的图片截图。如果没有内容位置，则返回null。
     * 获取的图片将是已经旋转的截图，不会保留原始截图的旋转角度。
     * 返回的 Mat 由调用者回收。
     *
     * @return Mat
     */
    @Nullable
    public Mat getContentMat(@ImageFormat int targetFormat) {
        if (location == null) {
            return null;
        }

        Mat source = getSourceMat(targetFormat);
        // The crop is applied to the cropped and rotated Mat from getSourceMat, so the location is
        // read in that image's coordinates.
        Mat newMat = OpenCVUtils.cropMat(source, location);
        if (source != newMat) {
            source.release();
        }
        return newMat;
    }

    /**
     * 释放关联的源图像对象
     */
    public void releaseImageSource() {
        // The check covers EMPTY and any other result without a frame.
        if (this.source != null) {
            this.source.release();
        }
    }

    /**
     * 存储附加数据
     *
     * @param key   键名
     * @param value 数据
     */
    public void putExtra(String key, Object value) {
        // Created on first use, so results without extras carry no map.
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }

    /**
     * 获取附加数据
     *
     * @param key 键名
     * @return 数据
     */
    public Object getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }
}
