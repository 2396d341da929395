/*
 * Posts each toast to a main-looper Handler, so it can be called from background threads. show is
 * an alias of showToast.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dratavia.poststation.base.FEApp;

/**
 * Short toast on the application context; callable from any thread (shown on the main looper).
 */
public class ToastUtil {
    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(String message) {
        handler.post(() -> Toast.makeText(FEApp.getAppContext(), message, Toast.LENGTH_SHORT).show());
    }

    public static void show(String message) {
        showToast(message);
    }
}
