/*
 * Reads the default display's size in pixels through the application context's WindowManager. Each
 * call fetches fresh DisplayMetrics, so the values follow the current rotation.
 */
package app.util2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dratavia.poststation.base.FEApp;

/**
 * App屏幕高宽
 */
public class ScreenUtil {
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) FEApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) FEApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Returns width first, then height, both taken from a single metrics read.
     */
    public static int[] getScreenSize() {
        WindowManager wm = (WindowManager) FEApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
