/*
 * Thin wrappers over one app-private SharedPreferences file named "green_town_station". Every read
 * and write opens that same file, so all keys share one namespace. Writes use commit, which saves
 * synchronously on the calling thread; the put methods return whether the write succeeded.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static void clearAll(Context context) {
        // Removes every key in the file, including the per-brand pickup code map that PackUtil
        // stores here.
        SharedPreferences sharedPreferences = context.getSharedPreferences("green_town_station", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Returns defaultValue when the key is absent; reading a key stored as another type throws
        // ClassCastException, as SharedPreferences does.
        return context.getSharedPreferences("green_town_station", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences("green_town_station", Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("green_town_station", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("green_town_station", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit blocks until the value is written and returns false when the write fails.
        return editor.commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("green_town_station", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("green_town_station", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("green_town_station", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is not present still commits, leaving the file unchanged.
        editor.remove(key);
        editor.commit();
    }
}
