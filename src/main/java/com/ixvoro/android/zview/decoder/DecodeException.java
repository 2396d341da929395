/*
 * Checked exception that a Decoder throws when an image cannot be decoded; it carries the id of
 * the ImageData that failed.
 */
package com.ixvoro.android.zview.decoder;

import androidx.annotation.NonNull;

import com.ixvoro.android.zview.core.image.ImageData;

public class DecodeException extends Exception {

    public final String imageId;
    public ImageData source;

    public DecodeException(ImageData source, String detailMessage) {
        super(detailMessage);
        // The id is read at construction, so a null source throws NullPointerException; the source
        // field stays null until setSource is called.
        imageId = source.getId();
    }

    public DecodeException(ImageData source, Throwable e) {
        super(e);
        imageId = source.getId();
    }

    public DecodeException(ImageData source, String message, Throwable e) {
        super(message, e);
        imageId = source.getId();
    }

    public String getId() {
        return imageId;
    }

    public ImageData getSource() {
        return source;
    }

    public void setSource(@NonNull ImageData source) {
        this.source = source;
    }
}
