// Stand-in for com.shizhefei.view.indicator.slidebar.LayoutBar of the ViewPagerIndicator library
// (com.shizhefei:ViewPagerIndicator), which no registry serves: the bar drawn under the selected tab,
// inflated from a layout.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutBar {

    private final Context context;
    private final int layoutId;

    public LayoutBar(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /** Inflates the bar's layout into parent's layout params (the layout's own height is kept). */
    public View getSlideView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }
}
