// Stand-in for com.shizhefei.view.indicator.ScrollIndicatorView of the ViewPagerIndicator library
// (com.shizhefei:ViewPagerIndicator), which no registry serves: a horizontally scrolling row of tabs (made by
// the IndicatorViewPager's adapter), the selected one coloured by the transition listener and marked by the
// scroll bar under it; a tap on a tab selects its page.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.function.IntConsumer;

public class ScrollIndicatorView extends HorizontalScrollView {

    private final FrameLayout frame;
    private final LinearLayout tabs;
    private OnTransitionTextListener transitionListener;
    private View barView;
    private IntConsumer onTabClick;
    private int currentItem;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        frame = new FrameLayout(context);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        frame.addView(tabs, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(OnTransitionTextListener transitionListener) {
        this.transitionListener = transitionListener;
        setCurrentItem(currentItem);
    }

    public void setScrollBar(LayoutBar scrollBar) {
        if (barView != null) {
            frame.removeView(barView);
        }
        barView = scrollBar.getSlideView(frame);
        ((FrameLayout.LayoutParams) barView.getLayoutParams()).gravity = Gravity.BOTTOM;
        frame.addView(barView);
        requestLayout();
    }

    /** Rebuilds the tabs from the adapter (IndicatorViewPager). */
    void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter, IntConsumer onTabClick) {
        this.onTabClick = onTabClick;
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getViewForTab(i, null, tabs);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (this.onTabClick != null) {
                    this.onTabClick.accept(position);
                }
            });
            tabs.addView(tab);
        }
    }

    /** Marks the tab at position as selected (IndicatorViewPager, on each page change). */
    void setCurrentItem(int position) {
        // Tabs and the bar change only when a page is selected, and the transition is always
        // called with 1 or 0. The library's indicator also follows a swipe's offset while the page
        // is dragged.
        currentItem = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setSelected(i == position);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, i == position ? 1f : 0f);
            }
        }
        placeBar();
        View tab = tabs.getChildAt(position);
        if (tab != null && getWidth() > 0) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeBar();
    }

    /** Puts the bar under the selected tab, as wide as the tab. */
    private void placeBar() {
        View tab = tabs.getChildAt(currentItem);
        if (barView == null || tab == null || tab.getWidth() == 0) {
            return;
        }
        barView.setTranslationX(tab.getLeft());
        if (barView.getLayoutParams().width != tab.getWidth()) {
            barView.getLayoutParams().width = tab.getWidth();
            post(barView::requestLayout);
        }
    }
}
