/*
 * Describes a box by its center, size and angle inside an image of known dimensions, and
 * re-expresses it when that image is scaled or turned by quarter turns. Edges are derived from
 * center and half-size alone, ignoring the angle. resizeBound and rotateBound build new instances
 * and leave their input untouched.
 */
package com.ixvoro.android.zview.core;

import android.graphics.Rect;
import android.graphics.RectF;

public final class Location {
    // image center
    public PointF center;

    // image size
    public SizeF size;

    // image rotation
    public float degree;

    // image bound
    public Size bound;

    /**
     * The Rect and RectF constructors start at zero rotation and keep the given bound object by
     * reference, so later changes to it show through here.
     */
    public Location(Rect sRect, Size bound) {
        this.center = new PointF(sRect.centerX(), sRect.centerY());
        this.size = new SizeF(sRect.width(), sRect.height());
        this.degree = 0;
        this.bound = bound;
    }

    public Location(RectF sRect, Size bound) {
        this.center = new PointF(sRect.centerX(), sRect.centerY());
        this.size = new SizeF(sRect.width(), sRect.height());
        this.degree = 0;
        this.bound = bound;
    }

    public Location(float x, float y, float width, float height, int boundW, int boundH) {
        this(x, y, width, height, 0, boundW, boundH);
    }

    public Location(float x, float y, float width, float height, float degree, int boundW, int boundH) {
        this.center = new PointF(x, y);
        this.size = new SizeF(width, height);
        this.degree = degree;
        this.bound = new Size(boundW, boundH);
    }

    /**
     * All three objects are stored by reference; no copies are made.
     */
    public Location(PointF center, SizeF size, Size bound, float degree) {
        this.center = center;
        this.size = size;
        this.bound = bound;
        this.degree = degree;
    }

    public float getTop() {
        return center.getY() - size.getHeight() / 2;
    }

    public float getLeft() {
        return center.getX() - size.getWidth() / 2;
    }

    public float getRight() {
        return center.getX() + size.getWidth() / 2;
    }

    public float getBottom() {
        return center.getY() + size.getHeight() / 2;
    }

    public PointF getCenter() {
        return center;
    }

    public SizeF getSize() {
        return size;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public Size getBound() {
        return bound;
    }

    /**
     * Each edge is cast to int, truncating toward zero: a left of 10.7 gives 10, and -0.5 gives 0.
     */
    public Rect toRect() {
        return new Rect((int) getLeft(), (int) getTop(), (int) getRight(), (int) getBottom());
    }

    public RectF toRectF() {
        return new RectF(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * Scales center and size per axis by the ratio of the new bound to the old one, keeping the
     * angle. Going from 640×480 to 320×240 moves center (100, 50) to (50, 25). A zero old width or
     * height yields infinite or NaN values.
     */
    public static Location resizeBound(Location rect, int boundX, int boundY) {
        float scaleX = ((float) boundX) / rect.getBound().getWidth();
        float scaleY = ((float) boundY) / rect.getBound().getHeight();
        float centerX = rect.getCenter().getX() * scaleX;
        float centerY = rect.getCenter().getY() * scaleY;
        float sizeW = rect.getSize().getWidth() * scaleX;
        float sizeH = rect.getSize().getHeight() * scaleY;
        return new Location(centerX, centerY, sizeW, sizeH, rect.degree, boundX, boundY);
    }

    /**
     * Re-expresses the box after its containing image is turned clockwise by 90, 180 or 270
     * degrees, the same convention rotateMat uses; any other value leaves center and size as they
     * are. With bound 640×480 and center (100, 50), 90 gives center (430, 100) and bound 480×640.
     */
    public static Location rotateBound(Location rect, int degree) {
        float centerX;
        float centerY;
        switch (degree) {
            case 90:
                centerX = rect.getBound().getHeight() - rect.getCenter().getY();
                centerY = rect.getCenter().getX();
                break;
            case 180:
                centerX = rect.getBound().getWidth() - rect.getCenter().getX();
                centerY = rect.getBound().getHeight() - rect.getCenter().getY();
                break;
            case 270:
                centerX = rect.getCenter().getY();
                centerY = rect.getBound().getWidth() - rect.getCenter().getX();
                break;
            case 0:
            default:
                centerX = rect.getCenter().getX();
                centerY = rect.getCenter().getY();
        }
        float sizeW;
        float sizeH;
        int boundW;
        int boundH;
        // A quarter turn swaps width and height for both the box and its bound; 180 keeps them.
        switch (degree) {
            case 90:
            case 270:
                sizeW = rect.getSize().getHeight();
                sizeH = rect.getSize().getWidth();
                boundW = rect.getBound().getHeight();
                boundH = rect.getBound().getWidth();
                break;
            default:
                sizeW = rect.getSize().getWidth();
                sizeH = rect.getSize().getHeight();
                boundW = rect.getBound().getWidth();
                boundH = rect.getBound().getHeight();
        }
        // The stored angle is copied unchanged, not adjusted by the turn.
        return new Location(centerX, centerY, sizeW, sizeH, rect.degree, boundW, boundH);
    }
}
