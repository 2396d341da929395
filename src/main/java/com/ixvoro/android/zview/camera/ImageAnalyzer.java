package com.ixvoro.android.zview.camera;

import com.ixvoro.android.zview.core.image.ImageData;

/**
 * Receives the frames of a camera view.
 */
public interface ImageAnalyzer {
    /**
     * @return true when the analyzer takes the image over (and releases it later); false when the
     * view should release it at once.
     */
    boolean analysis(ImageData imageData);

    /**
     * @return false while the analyzer takes no frames, so the view skips converting them.
     */
    boolean available();
}
