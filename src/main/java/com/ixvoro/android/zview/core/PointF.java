/*
 * A mutable pair of float coordinates, used by Location for a box center; the public fields can be
 * changed directly or through the setters.
 */
package com.ixvoro.android.zview.core;

public final class PointF {
    public float x;
    public float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
