/*
 * Extends ScrollView to report, through an OnScrollBottomListener, when the scrolled content
 * reaches its bottom edge. Each scroll change compares the visible bottom with the first child's
 * height. The listener fires once per arrival at the bottom, and the count resets when the view
 * scrolls away.
 */
package com.chanven.lib.cptr.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.chanven.lib.cptr.loadmore.OnScrollBottomListener;

public class ScrollBottomScrollView extends ScrollView {
    /**
     * Null until setOnScrollBottomListener is called; while null, reaching the bottom only updates
     * the counter.
     */
    public OnScrollBottomListener scrollBottomListener;
    /**
     * Counts consecutive scroll changes that end at the bottom; only the step to 1 notifies, so
     * further bottom events do not repeat the callback.
     */
    public int scrollBottomHits;

    public ScrollBottomScrollView(Context context) {
        super(context);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View view = this.getChildAt(0);
        // The bottom test needs exact equality of viewport height plus scroll offset with the
        // first child's height, e.g. 800 + 1200 == 2000.
        if (this.getHeight() + this.getScrollY() == view.getHeight()) {
            // 每次到达底部只通知一次
            scrollBottomHits ++;
            if (scrollBottomHits == 1) {
                if (scrollBottomListener != null) {
                    scrollBottomListener.onScrollBottom();
                }
            }
        } else {
            // Any position off the bottom rearms the one-time notification.
            scrollBottomHits = 0;
        }
    }

    /**
     * 设置滚动到底部监听
     */
    public void setOnScrollBottomListener(OnScrollBottomListener scrollBottomListener) {
        this.scrollBottomListener = scrollBottomListener;
    }
}
