// Stand-in for the TelFinder phone-number OCR engine's result (com.ixvoro.android.telfinder, a
// vendor's native library that no registry serves): the number found and its box in the image.
package com.ixvoro.android.telfinder;

public class TelFinderResult {
    private final boolean found;
    private final String content;
    private final float confidence;
    private final float centerX;
    private final float centerY;
    private final float width;
    private final float height;
    private final float degree;

    TelFinderResult(boolean found, String content, float confidence,
                    float centerX, float centerY, float width, float height, float degree) {
        this.found = found;
        this.content = content;
        this.confidence = confidence;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.degree = degree;
    }

    static TelFinderResult notFound() {
        return new TelFinderResult(false, "", 0, 0, 0, 0, 0, 0);
    }

    public boolean isFound() {
        return found;
    }

    public String getContent() {
        return content;
    }

    public float getConfidence() {
        return confidence;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getDegree() {
        return degree;
    }
}
