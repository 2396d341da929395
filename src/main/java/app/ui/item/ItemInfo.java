/*
 * Plain holder pairing a drawable resource id with a title and an integer code, all set once by
 * the constructor.
 */
package app.ui.item;

import androidx.annotation.DrawableRes;

public class ItemInfo {
    @DrawableRes
    public int iconRes;
    public String title;
    public int code;

    public ItemInfo(int iconRes, String title, int code) {
        this.iconRes = iconRes;
        this.title = title;
        this.code = code;
    }
}
