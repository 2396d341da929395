/*
 * Detects the soft keyboard through a listener on every global layout of the activity's decor
 * view. The listener compares the visible window frame with the view's height. shown remembers the
 * last state, so the listener fires only when that state changes. The layout listener is
 * registered in the constructor.
 */
package app.util2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Watches an activity's content for the soft keyboard opening and closing (visible height
 * shrinking by more than a quarter of the root view).
 */
public class KeyboardVisibilityUtil {
    public View rootView;
    public boolean shown;
    public OnKeyboardVisibilityListener listener;

    public static KeyboardVisibilityUtil getInstance(Activity activity) {
        return new KeyboardVisibilityUtil(activity);
    }

    public KeyboardVisibilityUtil(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            // The keyboard counts as shown when more than a quarter of the height is hidden. With
            // a 2000 px root, a 1200 px visible frame hides 800 > 500, so shown; a 1900 px frame
            // hides 100, so hidden.
            boolean nowShown = rootView.getHeight() - visible.height() > rootView.getHeight() / 4;
            if (nowShown != shown && listener != null) {
                if (nowShown) listener.onKeyboardShown();
                else listener.onKeyboardHidden();
            }
            // This updates even while no listener is set, so setting a listener later does not
            // replay the current state.
            shown = nowShown;
        });
    }

    public void setListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
