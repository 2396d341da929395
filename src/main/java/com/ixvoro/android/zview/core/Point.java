/*
 * A mutable pair of int coordinates, held in public fields with matching accessors and no further
 * behaviour.
 */
package com.ixvoro.android.zview.core;

public final class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
