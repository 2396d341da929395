/*
 * Scroll view that reports its vertical offset to one listener, both during touch and after the
 * finger lifts. Touch events report the current scrollY, and a release starts a handler loop that
 * polls until the offset stops changing, so the end of a fling is also delivered. lastScrollY is
 * shared between the touch path and the handler and holds the last offset seen.
 */
package com.dratavia.poststation.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.chanven.lib.cptr.scrollview.ScrollBottomScrollView;

public class MyScrollView extends ScrollBottomScrollView {

    public int lastScrollY;
    public OnScrollListener scrollListener;

    public MyScrollView(Context context){
        super(context,null);
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollListener != null){
            int scrollY = getScrollY();
            lastScrollY = scrollY;
            scrollListener.onScroll(scrollY);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP){
            // The view may still be flinging after release, so the first poll is scheduled 20 ms
            // later.
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),20);
        }

        return super.onTouchEvent(ev);
    }

    public interface OnScrollListener{
        void onScroll(int scrollY);
    }
    /**
     * 设置屏幕滚动监听器
     */
    public void setOnScrollListener(OnScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    public Handler scrollHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int scrollY = MyScrollView.this.getScrollY();
            //判断是否开始定义滚动， 如果没有，则发送延时消息,判断滚动距离是否相等
            if (lastScrollY != scrollY){
                lastScrollY = scrollY;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),5);
            }
            if (scrollListener != null){
                scrollListener.onScroll(scrollY);
            }
        }

    };

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning 0 keeps the view from scrolling on its own to bring a requested child rectangle on
     * screen.
     */
    @Override
    public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
