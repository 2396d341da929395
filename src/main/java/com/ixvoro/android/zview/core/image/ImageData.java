/*
 * Wraps one image frame held as a Bitmap, an OpenCV Mat or raw bytes, along with its format code,
 * rotation and optional crop, and builds views of it on demand. The static factories fill in the
 * type, format and size fields. setCropLocation then narrows the frame and recomputes its final
 * size, swapping width and height for quarter-turn rotations. The getters derive Bitmaps or Mats
 * by converting, cropping and rotating in that order, and they free their intermediates but not
 * the held data, which release (also run from finalize) frees. A derived object can be the held
 * object itself, so callers compare it against getRawData before freeing it.
 */
package com.ixvoro.android.zview.core.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.OpenCVUtils;
import com.ixvoro.android.zview.core.Size;
import com.ixvoro.android.zview.core.SizeF;

import java.util.UUID;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * 一个可解码的图像数据。
 */
public class ImageData {
    /**
     * Random UUID string fixed at construction. getId returns it, and DecodeException copies it to
     * record which frame failed.
     */
    public final String uuid;

    /**
     * 数据帧生成时间戳
     */
    public final long timestamp;

    /**
     * Final size after crop and rotation. The factories set it to the source size and
     * setCropLocation overwrites it, while mRawWidth and mRawHeight keep the source size for the
     * byte offsets in toBytes.
     */
    public int mWidth, mHeight;

    /**
     * 图像原始宽度（未经任何转换即定格的宽度）
     */
    public int mRawWidth, mRawHeight;

    /**
     * Held frame: a Bitmap when mDataType is 1, a Mat when it is 2 and a byte array when it is 0.
     * The casts throughout the class rely on that pairing, so changing one without the other
     * throws ClassCastException.
     */
    public Object mRawData;

    /**
     * 图像原始旋转角度
     */
    public int mRotateDegree;

    /**
     * 原始数据类型：1 为 {@link Bitmap}，2 为 {@link Mat}，0 为字节数据。
     */
    public int mDataType;

    /**
     * Format code for mRawData, as produced by parseFormatFromBitmapConfig and
     * parseFormatFromImageFormat; toBytes switches on it to pick a plane layout.
     */
    @ImageFormat
    public int mFormat;

    /**
     * Crop region in raw-image coordinates; null means the whole frame, which lets
     * cropAndRotateBitmap return early.
     */
    public Location mCrop;

    /**
     * Set by release so that a second call, including the one from finalize, does nothing.
     */
    public boolean released;

    /**
     * Sets only id, timestamp and data. Type, format, rotation and sizes stay 0 until a factory
     * fills them, and type 0 routes the data to the byte-array branches.
     */
    public ImageData(long timestamp, Object rawData) {
        this.timestamp = timestamp;
        this.uuid = UUID.randomUUID().toString();
        this.mRawData = rawData;
    }

    /**
     * 以指定的参数新建 ImageData（持有数据的Bitmap）
     * <p>
     * Bitmap并不会额外拷贝一份，而是直接持有。释放Bitmap时将自动对其进行回收。
     *
     * @param sourceData Bitmap
     * @param rotation   原始数据旋转角度
     * @return
     */
    public static ImageData fromBitmap(@NonNull Bitmap sourceData, int rotation) {
        ImageData frame = new ImageData(System.currentTimeMillis(), sourceData);
        frame.mDataType = 1;
        // Configs other than RGB_565 and ARGB_8888 throw IllegalArgumentException before any frame
        // is returned.
        frame.mFormat = parseFormatFromBitmapConfig(sourceData.getConfig());
        frame.mRotateDegree = rotation;
        frame.mWidth = sourceData.getWidth();
        frame.mHeight = sourceData.getHeight();
        frame.mRawWidth = frame.mWidth;
        frame.mRawHeight = frame.mHeight;
        return frame;
    }


    /**
     * 新建一个 ImageData （持有数据的Bitmap）
     * <p>
     * Bitmap并不会额外拷贝一份，而是直接持有。释放Bitmap时将自动对其进行回收。
     *
     * @param sourceData
     * @return
     */
    public static ImageData fromBitmap(@NonNull Bitmap sourceData) {
        return fromBitmap(sourceData, 0);
    }

    /**
     * 以指定的参数新建 ImageData （持有数据的Mat）
     * <p>
     * Mat并不会额外拷贝一份，而是直接持有。释放Mat时将自动对其进行回收。
     *
     * @param sourceData
     * @param rotation
     * @return
     */
    public static ImageData fromGrayMat(@NonNull Mat sourceData, int rotation) {
        ImageData frame = new ImageData(System.currentTimeMillis(), sourceData);
        frame.mDataType = 2;
        frame.mFormat = 1; //由于是灰度图，直接视作灰度格式
        frame.mRotateDegree = rotation;
        frame.mWidth = sourceData.width();
        frame.mHeight = sourceData.height();
        frame.mRawWidth = frame.mWidth;
        frame.mRawHeight = frame.mHeight;
        return frame;
    }

    /**
     * 以指定的参数新建 ImageData（持有数据的Mat）
     * <p>
     * Mat并不会额外拷贝一份，而是直接持有。释放Mat时将自动对其进行回收。
     *
     * @param sourceData YUV数据
     * @param format     格式 {@link ImageFormat}
     * @param rotation   原始数据旋转角度
     * @return
     */
    public static ImageData fromYuvMat(@NonNull Mat sourceData, @ImageFormat int format, int rotation) {
        ImageData frame = new ImageData(System.currentTimeMillis(), sourceData);
        frame.mDataType = 2;
        frame.mFormat = format;
        frame.mRotateDegree = rotation;
        frame.mWidth = sourceData.width();
        // A YUV 4:2:0 Mat stacks chroma under luma, 1.5 Mat rows per image row, so the image
        // height is two thirds of the Mat rows: 720 rows give 480.
        frame.mHeight = sourceData.height() * 2 / 3;
        frame.mRawWidth = frame.mWidth;
        frame.mRawHeight = frame.mHeight;
        return frame;
    }

    /**
     * 以指定参数新建 YUV 图像数据
     *
     * @param rawData  YUV 原始数据
     * @param format   YUV 格式，必须是明确的格式 （NV21、YV12 ...）
     * @param rawWidth 图像宽度
     * @param height   图像高度
     * @param rotation 图像旋转角度
     * @return
     */
    public static ImageData fromYuvBytes(@NonNull byte[] rawData,
                                         @ImageFormat int format,
                                         int rawWidth,
                                         int height,
                                         int rotation) {
        // Treats the buffer as single-channel rows of rawWidth bytes: a 640x480 NV21 frame of
        // 460800 bytes gives 720 rows, which fromYuvMat turns back into height 480. A rawWidth of
        // 0 throws ArithmeticException.
        int rowLength = rawData.length / rawWidth;
        Mat sourceMat = new Mat(rowLength, rawWidth, CvType.CV_8UC1);
        sourceMat.put(0, 0, rawData);
        return fromYuvMat(sourceMat, format, rotation);
    }

    @ImageFormat
    public static int parseFormatFromBitmapConfig(Bitmap.Config config) {
        // A null config makes the switch throw NullPointerException.
        switch (config) {
            case RGB_565:
                return 100;
            case ARGB_8888:
                return 101;
            default:
                throw new IllegalArgumentException("config not supported: " + config);
        }
    }

    @ImageFormat
    public static int parseFormatFromImageFormat(int format) {
        // Maps the platform NV21 and YV12 constants to codes 200 and 302; any other value throws.
        switch (format) {
            case android.graphics.ImageFormat.NV21:
                return 200;
            case android.graphics.ImageFormat.YV12:
                return 302;
            default:
                throw new IllegalArgumentException("format not supported: " + format);
        }
    }

    /**
     * 裁切位置应用旋转角度信息，修改图像宽和高
     *
     * @param location
     */
    public void setCropLocation(Rect location) {
        Location targetLocation = new Location(location, new Size(mWidth, mHeight));
        setCropLocation(targetLocation);
    }

    /**
     * 裁切位置应用旋转角度信息，修改图像宽和高
     *
     * @param location
     */
    public void setCropLocation(Location location) {
        mCrop = location;
        SizeF targetSize = mCrop.getSize();

        // 根据旋转角度情况，修改原始图像的尺寸
        if (mRotateDegree == 90 || mRotateDegree == 270) {
            // The cast truncates, so a crop 99.7 wide yields 99.
            mWidth = (int) targetSize.getHeight();
            mHeight = (int) targetSize.getWidth();
        } else {
            mWidth = (int) targetSize.getWidth();
            mHeight = (int) targetSize.getHeight();
        }
    }

    /**
     * 获取图像数据源（raw/bitmap/mat）。此为图像原始输入数据，不是实际的图像数据！
     *
     * @return 返回图像数据源，可能为 null（数据未初始化时）或者 byte[] , Mat, Bitmap
     */
    public Object getRawData() {
        return mRawData;
    }

    /**
     * 获取原始 Bitmap 数据（如果原始数据不是 Bitmap，会做内部转换）。
     * 这个 Bitmap 数据是原始图像，没有旋转也没有裁剪。
     *
     * @return Bitmap
     */
    public Bitmap getRawBitmap() {
        if (mDataType == 1) {
            // Hands out the held Bitmap itself, so recycling it destroys the frame's data.
            return (Bitmap) mRawData;
        } else if (mDataType == 2) {
            // Converts to code 100, the RGB_565 code from parseFormatFromBitmapConfig, before
            // building the Bitmap.
            Mat temp = OpenCVUtils.convertFormat((Mat) mRawData, mFormat, 100);
            Bitmap bitmap = OpenCVUtils.matToBitmap(temp);
            // The converted Mat is freed only when convertFormat made a new one, because the held
            // Mat has to survive.
            if (temp != mRawData) {
                temp.release();
            }
            return bitmap;
        } else {
            // Byte-array frames have no Bitmap view here and yield null.
            return null;
        }
    }

    /**
     * 获取旋转之后的原始 Bitmap 数据（如果原始数据不是 Bitmap，会做内部转换）。
     * 返回的 Bitmap 由调用方回收。
     *
     * @return Bitmap
     */
    public Bitmap getRotatedRawBitmap() {
        if (mDataType == 1) {
            Bitmap bitmap = (Bitmap) mRawData;
            Matrix matrix = null;
            if (mRotateDegree != 0) {
                matrix = new Matrix();
                matrix.setRotate(mRotateDegree);
            }
            // An immutable bitmap comes back as itself when nothing changes, so it is copied.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // Copying in that case lets the caller recycle the result without destroying the held
            // Bitmap.
            return rotated == bitmap ? bitmap.copy(bitmap.getConfig(), false) : rotated;
        } else if (mDataType == 2) {
            Mat temp = OpenCVUtils.convertFormat((Mat) mRawData, mFormat, 100);
            if (mRotateDegree != 0) {
                Mat rotation = OpenCVUtils.rotateMat(temp, mRotateDegree);
                // The converted Mat is freed only when it is neither the held Mat nor what
                // rotateMat returned, since the rotated result is still needed.
                if (temp != mRawData && temp != rotation) {
                    temp.release();
                }
                temp = rotation;
            }
            Bitmap bitmap = OpenCVUtils.matToBitmap(temp);
            // temp now points at the rotated Mat, which is freed once the Bitmap is built.
            if (temp != mRawData) {
                temp.release();
            }
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * 获取 Mat 图像（如果原始数据不是 Mat，会做内部转换）。
     * 这个 Mat 数据是原始图像，没有旋转也没有裁剪。
     *
     * @return Mat
     */
    public Mat getRawMat() {
        if (mDataType == 2) {
            return (Mat) mRawData;
        } else if (mDataType == 1) {
            // Unlike the Mat branch, which returns the held Mat that release frees, this returns
            // whatever bitmapToMat builds from the Bitmap.
            return OpenCVUtils.bitmapToMat((Bitmap) mRawData);
        } else {
            return null;
        }
    }

    /**
     * 获取原始图像的旋转角度
     *
     * @return 图像的旋转角度
     */
    public int getRotateDegree() {
        return mRotateDegree;
    }

    /**
     * 获取图像的最终宽度
     *
     * @return 图像最终宽度
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * 获取图像的最终高度
     *
     * @return 图像最终高度
     */
    public int getHeight() {
        return mHeight;
    }


    /**
     * 获取原始图像的宽度
     *
     * @return 图像原始宽度
     */
    public int getRawWidth() {
        return mRawWidth;
    }

    /**
     * 获取原始图像的高度
     *
     * @return 图像原始高度
     */
    public int getRawHeight() {
        return mRawHeight;
    }

    /**
     * 获取图像的裁切位置
     *
     * @return 图像的裁切位置
     */
    public Location getCropLocation() {
        return mCrop;
    }

    /**
     * 获取图像的当前格式
     *
     * @return 图像格式 {@link ImageFormat}
     */
    @ImageFormat
    public int getFormat() {
        return mFormat;
    }

    /**
     * 获取经过裁剪/旋转后的 Bitmap 。
     * 根据当前图像数据和图像已有的操作，返回一个 Bitmap。
     *
     * @return Bitmap
     */
    public Bitmap getSourceBitmap() {
        if (mDataType == 1) {
            return cropAndRotateBitmap();
        } else if (mDataType == 2) {
            // Asks for code 100, the RGB_565 code, and turns the result into a Bitmap.
            Mat temp = getSourceMat(100);
            Bitmap bitmap = OpenCVUtils.matToBitmap(temp);
            if (temp != mRawData) {
                temp.release();
            }
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Crops and rotates in one createBitmap call: the crop rectangle is read from the raw Bitmap
     * and the matrix then rotates it. With neither crop nor rotation it returns the held Bitmap
     * itself, so callers compare against mRawData before recycling.
     */
    public final Bitmap cropAndRotateBitmap() {
        Bitmap bitmap = (Bitmap) mRawData;
        if (mCrop == null && mRotateDegree == 0) {
            return bitmap;
        }
        Matrix rotateMatrix = null;
        if (mRotateDegree != 0) {
            rotateMatrix = new Matrix();
            rotateMatrix.setRotate(mRotateDegree);
        }

        Bitmap targetBitmap;
        if (mCrop != null) {
            Rect loc = mCrop.toRect();
            // The crop must lie inside the raw Bitmap, or createBitmap throws
            // IllegalArgumentException.
            targetBitmap = Bitmap.createBitmap(bitmap, loc.left, loc.top, loc.width(), loc.height(), rotateMatrix, false);
        } else {
            targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, false);
        }
        return targetBitmap;
    }

    /**
     * 从原始数据（Bitmap或Mat）生成目标图像的Mat对象(应用变换)
     */
    public Mat getSourceMat(@ImageFormat int targetFormat) {
        if (mDataType == 2) {
            // 直接处理原始图像数据
            Mat formatted = OpenCVUtils.convertFormat((Mat) mRawData, mFormat, targetFormat);
            Mat cropped = formatted;
            if (mCrop != null) {
                cropped = OpenCVUtils.cropMat(formatted, mCrop);
                // Each stage frees its input only when that input is neither the held Mat nor the
                // stage's own output, because a helper may return its argument unchanged.
                if (formatted != mRawData && formatted != cropped) {
                    formatted.release();
                }
            }

            Mat rotated = cropped;
            if (mRotateDegree != 0) {
                rotated = OpenCVUtils.rotateMat(cropped, mRotateDegree);
                if (cropped != mRawData && cropped != rotated) {
                    cropped.release();
                }
            }
            // This can be the held Mat itself when no stage produced a new one, so callers compare
            // it with getRawData before releasing.
            return rotated;
        } else if (mDataType == 1) {
            // 解析 Bitmap 数据
            Bitmap bitmap = cropAndRotateBitmap();
            Mat rgb = OpenCVUtils.bitmapToMat(bitmap);
            // This path converts to the target from source code 101, the ARGB_8888 code from
            // parseFormatFromBitmapConfig.
            Mat formatted = OpenCVUtils.convertFormat(rgb, 101, targetFormat);
            // The Bitmap from cropAndRotateBitmap is recycled once converted, unless it is the
            // held Bitmap.
            if (bitmap != mRawData) {
                bitmap.recycle();
            }
            if (rgb != mRawData && rgb != formatted) {
                rgb.release();
            }
            return formatted;
        } else {
            return null;
        }
    }

    /**
     * 从原始数据返回图像的字节数据
     *
     * @return 字节数据
     */
    @Deprecated
    public byte[] toBytes() {
        // Works only on byte-array frames; Bitmap and Mat frames return null.
        if (mDataType == 0) {
            byte[] newData = (byte[]) mRawData;
            // 处理裁切
            if (mCrop != null) {
                // Offsets use the raw size because the byte array still holds the uncropped frame.
                int rawWidth = getRawWidth();
                int rawHeight = getRawHeight();

                Rect loc = mCrop.toRect();
                int newWidth = loc.width();
                int newHeight = loc.height();

                switch (mFormat) {
                    case 1: {
                        // 只需要处理灰度
                        byte[] dst = new byte[newWidth * newHeight];
                        // Example: a raw width of 640 and a 100x50 crop at left 10, top 20 start
                        // at 20*640+10 = 12810 and copy 50 rows of 100 bytes into a 5000-byte
                        // array.
                        int start = loc.top * rawWidth;
                        copyRows(newData, start + loc.left, newHeight, newWidth, rawWidth, dst, 0);
                        newData = dst;
                        break;
                    }
                    case 200:
                    case 201: {
                        // U（Cb）和V（Cr）通道是交叉存储
                        byte[] dst = new byte[(newHeight + (newHeight + 1 >> 1)) * newWidth];
                        int offset = loc.top * rawWidth;
                        copyRows(newData, offset + loc.left, newHeight, newWidth, rawWidth, dst, 0);
                        // Chroma begins after the rawWidth*rawHeight luma bytes, and each chroma
                        // row covers two image rows, so the row index is top/2.
                        offset = rawWidth * rawHeight + loc.top / 2 * rawWidth;
                        // Left and right are rounded down to even columns so each copied row
                        // starts on a whole chroma pair; top 20 and bottom 70 give 35-10 = 25
                        // chroma rows.
                        copyRows(newData, offset + loc.left / 2 * 2,
                                loc.bottom / 2 - loc.top / 2,
                                loc.right / 2 * 2 - loc.left / 2 * 2,
                                rawWidth, dst, newWidth * newHeight);
                        newData = dst;
                        break;
                    }
                    case 301:
                    case 302: {
                        // U（Cb）和V（Cr）通道是分别存储
                        byte[] dst = new byte[(newHeight + (newHeight + 1 >> 1)) * newWidth];
                        int offset = loc.top * rawWidth;
                        copyRows(newData, offset + loc.left, newHeight, newWidth, rawWidth, dst, 0);
                        // Planar chroma planes are rawWidth/2 wide, so the stride and column
                        // offset are halved, and the first plane follows the luma bytes.
                        offset = rawWidth * rawHeight + loc.top / 2 * (rawWidth / 2);
                        copyRows(newData, offset + loc.left / 2,
                                loc.bottom / 2 - loc.top / 2,
                                loc.right / 2 - loc.left / 2,
                                rawWidth / 2, dst, newWidth * newHeight);
                        // The second chroma plane starts one quarter-size plane later,
                        // (rawWidth/2)*(rawHeight/2) bytes on.
                        offset += (rawWidth / 2) * (rawHeight / 2);
                        // In dst it follows the luma and the first chroma plane: for a 100x50
                        // crop, at 5000 + 1250 = 6250.
                        copyRows(newData, offset + loc.left / 2,
                                loc.bottom / 2 - loc.top / 2,
                                loc.right / 2 - loc.left / 2,
                                rawWidth / 2, dst, newWidth * newHeight + newWidth * newHeight / 4);
                        newData = dst;
                        break;
                    }
                    default:
                        // Any other code fails here, but only when a crop is set; uncropped data
                        // is returned unchanged.
                        throw new RuntimeException("unexpected format: " + mFormat);
                }
            }
            // Without a crop this is the held array itself, not a copy.
            return newData;
        } else {
            return null;
        }
    }

    /**
     * Copies rows that are rawWidth apart in the source into a packed block whose rows are columns
     * apart in the target; out-of-range offsets make System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    public static void copyRows(byte[] source, int offset, int rows, int columns, int rawWidth, byte[] target, int start) {
        for (int r = 0; r < rows; r++) {
            System.arraycopy(source, offset + r * rawWidth, target, start + r * columns, columns);
        }
    }

    /**
     * 释放图像数据。
     * 默认实现会把持有的 Bitmap 或 Mat（如果有的话）对象进行回收。
     * 在 {@link #finalize()} 中将自动调用 {@link #release()}。
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        // Byte arrays hold no native memory, so only Bitmap and Mat data are freed. The flag is
        // set first, so if freeing throws, later calls still return early.
        if (mDataType == 2) {
            ((Mat) mRawData).release();
        } else if (mDataType == 1) {
            ((Bitmap) mRawData).recycle();
        }
    }

    /**
     * 在垃圾回收时释放图像数据资源。
     *
     * @throws Throwable
     */
    @Override
    public void finalize() throws Throwable {
        // Runs release when the frame is collected, so a frame never released by hand still frees
        // its Bitmap or Mat; the flag prevents a second free.
        release();
        super.finalize();
    }

    /**
     * 在图像资源释放后，返回 true。
     *
     * @return
     */
    public boolean isReleased() {
        return released;
    }

    public String getId() {
        return uuid;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
