/*
 * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when that
 * resource does not exist, and 0 is then returned as the height.
 */
package app.util3;

import android.app.Activity;

/**
 * Height of the status bar in px (0 when the system names none).
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
