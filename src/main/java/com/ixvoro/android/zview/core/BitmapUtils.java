/*
 * Warps a quadrilateral region of a bitmap into an upright rectangle of a chosen size. The first
 * wrapAffine builds the quadrilateral from a center, a size and an angle, then hands it to the
 * second. The second crops the quad's bounding box and fits a perspective matrix from the quad's
 * corners to the output corners. It then renders through that matrix and cuts the output rectangle
 * out of the rendered result.
 */
package com.ixvoro.android.zview.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtils {
    public static Bitmap wrapAffine(Bitmap bitmap, float src_x, float src_y, float src_w, float src_h, float degree) {
        double alpha = Math.toRadians(degree);
        // Corners of a box centered on the origin, ordered top-left, top-right, bottom-right,
        // bottom-left, which is the order the second overload maps onto the output's corners. With
        // degree 0, center (50, 40) and size 20×10, they end at (40,35), (60,35), (60,45),
        // (40,45).
        float[] pointMatrix = new float[]{
                -src_w / 2, -src_h / 2,
                src_w / 2, -src_h / 2,
                src_w / 2, src_h / 2,
                -src_w / 2, src_h / 2
        };
        for (int i = 0; i < 4; i++) {
            float x = pointMatrix[2 * i];
            float y = pointMatrix[2 * i + 1];
            double newX = x * Math.cos(alpha) - y * Math.sin(alpha);
            double newY = x * Math.sin(alpha) + y * Math.cos(alpha);
            pointMatrix[2 * i] = (float) (newX + src_x);
            pointMatrix[2 * i + 1] = (float) (newY + src_y);
        }
        return wrapAffine(bitmap, pointMatrix, new int[]{(int) src_w, (int) src_h});
    }

    public static Bitmap wrapAffine(Bitmap bitmap, @androidx.annotation.Size(8) float[] rect,
            @androidx.annotation.Size(2) int[] dstSize) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int dstWidth = dstSize[0];
        int dstHeight = dstSize[1];
        float[] mDst = new float[8];
        mDst[0] = 0;
        mDst[1] = 0;
        mDst[2] = dstWidth;
        mDst[3] = 0;
        mDst[4] = dstWidth;
        mDst[5] = dstHeight;
        mDst[6] = 0;
        mDst[7] = dstHeight;

        float minX = srcWidth;
        float minY = srcHeight;
        float maxX = 0;
        float maxY = 0;
        for (int i = 0; i < 4; i++) {
            float x = rect[i * 2];
            float y = rect[i * 2 + 1];
            minX = minX > x ? x : minX;
            maxX = maxX < x ? x : maxX;
            minY = minY > y ? y : minY;
            maxY = maxY < y ? y : maxY;
        }

        // The box is clamped to the bitmap: x from -5 to 105 on a 100-wide bitmap gives cropX 0
        // and cropWidth 100. A quad wholly outside leaves a size of zero or less, which
        // createBitmap rejects with an exception.
        int cropX = Math.max(0, Math.round(minX));
        int cropY = Math.max(0, Math.round(minY));
        int cropWidth = Math.min(Math.round(maxX), srcWidth) - cropX;
        int cropHeight = Math.min(Math.round(maxY), srcHeight) - cropY;

        // Corners are shifted into the crop's own coordinates because the matrix is applied to the
        // cropped pixels, whose origin is (cropX, cropY).
        float[] mSrc = new float[8];
        mSrc[0] = rect[0] - cropX;
        mSrc[1] = rect[1] - cropY;
        mSrc[2] = rect[2] - cropX;
        mSrc[3] = rect[3] - cropY;
        mSrc[4] = rect[4] - cropX;
        mSrc[5] = rect[5] - cropY;
        mSrc[6] = rect[6] - cropX;
        mSrc[7] = rect[7] - cropY;

        Matrix matrix = new Matrix();
        // Null is returned when the four point pairs give no usable transform.
        if (!matrix.setPolyToPoly(mSrc, 0, mDst, 0, 4)) {
            return null;
        }

        Bitmap wrapped = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight, matrix, true);

        // createBitmap sizes its result to the bounding box of the transformed crop and shifts
        // that box to start at zero. Mapping the crop's corners through the same matrix shows how
        // far the box reached into negative coordinates, which is where the output's origin now
        // sits inside wrapped.
        float[] map = new float[8];
        map[0] = 0;
        map[1] = 0;
        map[2] = cropWidth;
        map[3] = 0;
        map[4] = cropWidth;
        map[5] = cropHeight;
        map[6] = 0;
        map[7] = cropHeight;
        matrix.mapPoints(map);

        minX = 0;
        minY = 0;
        for (int i = 0; i < 4; i++) {
            if (minX > map[2 * i]) {
                minX = map[2 * i];
            }
            if (minY > map[2 * i + 1]) {
                minY = map[2 * i + 1];
            }
        }
        int vacantX = Math.max(0, Math.round(-minX));
        int vacantY = Math.max(0, Math.round(-minY));
        int padWidth = Math.min(vacantX + dstWidth, wrapped.getWidth()) - vacantX;
        int padHeight = Math.min(vacantY + dstHeight, wrapped.getHeight()) - vacantY;
        Bitmap fill = Bitmap.createBitmap(wrapped, vacantX, vacantY, padWidth, padHeight, null, true);
        // createBitmap may return its source itself when the cut covers all of it, so wrapped is
        // recycled only when it is a separate bitmap.
        if (wrapped != fill) {
            wrapped.recycle();
        }
        return fill;
    }
}
