/*
 * Loads an image into an ImageView with Glide after passing the path through
 * DialogUtil.resolveUrl. Glide ties the request to the view's lifecycle.
 */
package app.util2;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.util.DialogUtil;

/**
 * Loads images with Glide; paths without a host are completed with the CDN host.
 */
public class ImageLoader {

    public static void load(String url, ImageView imageView) {
        Glide.with(imageView).load(buildUrl(url)).into(imageView);
    }

    public static String buildUrl(String path) {
        return DialogUtil.resolveUrl(path);
    }
}
