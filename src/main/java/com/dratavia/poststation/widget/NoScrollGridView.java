/*
 * Grid view that measures tall enough to show every row rather than scrolling them. An XML flag,
 * canClick, decides whether the grid handles touch events at all.
 */
package com.dratavia.poststation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.dratavia.poststation.R;
import config.FeatureFlags;
import app.logging.DebugLog;

/**
 * NoScrollGridView 描述 防止GridView分页的控件
 */
public class NoScrollGridView extends GridView {
	/**
	 * Defaults to true. Only the two constructors that take attributes read the canClick
	 * attribute.
	 */
	public boolean canClick = true;

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                                                      R.styleable.NoScrollGridView,
                                                      defStyle, 0);
        canClick=a.getBoolean(R.styleable.NoScrollGridView_canClick, true);
        a.recycle();
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
                                                      R.styleable.NoScrollGridView);
        canClick=a.getBoolean(R.styleable.NoScrollGridView_canClick, true);
        a.recycle();
	}

	/**
	 * The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits,
	 * leaving 30 bits for the size. AT_MOST with this huge bound lets the grid take its full
	 * content height.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使全部条目展开显示
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                                                     MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (FeatureFlags.enabled){
			DebugLog.debugInfo("NoScrollGridView", "isCanClick..." + canClick);
		}
		if (canClick) {
			return super.onTouchEvent(event);
		}

		// With canClick false the grid consumes no touch, so the event is passed back up to the
		// parent instead.
		return false;

	}
}
