/*
 * Converts dp to px. Adding 0.5 before the int cast rounds to the nearest pixel: 10.3 dp at
 * density 3 is 30.9 + 0.5, which gives 31.
 */
package app.util3;

import android.content.Context;

/**
 * dp to px on the context's display density.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
