/*
 * A mutable integer width and height, used by Location for the dimensions of the image a box lives
 * in, with helpers to copy a camera size and to scale.
 */
package com.ixvoro.android.zview.core;

import android.hardware.Camera;

public final class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public static Size fromCameraSize(Camera.Size size) {
        return new Size(size.width, size.height);
    }

    /**
     * Each scaled side is truncated by the int cast, so 101 × 0.5 gives 50.
     */
    public static Size scale(Size srcSize, float scaleX, float scaleY) {
        return new Size((int) (srcSize.getWidth() * scaleX), (int) (srcSize.getHeight() * scaleY));
    }
}
