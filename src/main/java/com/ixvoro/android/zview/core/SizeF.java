/*
 * A mutable float width and height, used by Location for a box's size, plus a per-axis scaling
 * helper.
 */
package com.ixvoro.android.zview.core;

public final class SizeF {
    public float width;
    public float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Scales each side by its own factor with no rounding and returns a new instance.
     */
    public static SizeF scale(SizeF srcSize, float scaleX, float scaleY) {
        return new SizeF(srcSize.getWidth() * scaleX, srcSize.getHeight() * scaleY);
    }
}
