/*
 * Lets content extend under a transparent status bar by setting the layout-fullscreen and
 * layout-stable flags on the decor view.
 */
package common.basic.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Lays the screen out under a transparent status bar.
 */
public class StatusBarHelper {

    public static void applyTo(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
