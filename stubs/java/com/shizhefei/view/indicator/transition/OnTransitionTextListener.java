// Stand-in for com.shizhefei.view.indicator.transition.OnTransitionTextListener of the ViewPagerIndicator
// library (com.shizhefei:ViewPagerIndicator), which no registry serves: colours each tab's text by how far
// it is selected (1 = selected, 0 = not).
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class OnTransitionTextListener {

    private int selectColor = 0xff000000;
    private int unSelectColor = 0xff999999;

    /** Takes the two colours from colour resources. */
    public void setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = ContextCompat.getColor(context, selectColorId);
        unSelectColor = ContextCompat.getColor(context, unSelectColorId);
    }

    /** Colours the tab's text (the tab view itself, or its first TextView) between the two colours. */
    public void onTransition(View tab, int position, float selectPercent) {
        TextView textView = findTextView(tab);
        if (textView != null) {
            // Only the text colour is blended here; the library's listener also sets the text size
            // between the selected and unselected sizes when those were given.
            textView.setTextColor(blend(unSelectColor, selectColor, selectPercent));
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int blend(int from, int to, float percent) {
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            result |= (Math.round(a + (b - a) * percent) & 0xff) << shift;
        }
        return result;
    }
}
