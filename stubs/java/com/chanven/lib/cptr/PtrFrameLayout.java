// Stand-in for com.chanven.lib.cptr.PtrFrameLayout of the CommonPullToRefresh library (com.chanven.lib:cptr,
// the project's modified fork), which no registry serves. A FrameLayout around one content view (the layout's
// only child, a ListView for load-more):
// - pulling the content down while it is scrolled to its top shows a header; letting go past the header's
//   height starts a refresh, which calls the PtrHandler; refreshComplete() ends it and notes the update time
//   (kept per setLastUpdateTimeRelateObject object, shown in the header);
// - with load-more enabled, a footer under the ListView asks the OnLoadMoreListener for the next page when it
//   is clicked or when a scroll stops at the list's end; loadMoreComplete(hasMore) / showEmptyFooter(text)
//   end it, setFooterVisibility shows or hides the footer.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PtrFrameLayout extends FrameLayout {

    /** Last update time per relate object's class, shared by all layouts of the process. */
    private static final Map<String, Long> LAST_UPDATE_TIMES = new HashMap<>();

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private PtrHandler ptrHandler;
    private String lastUpdateKey;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnable;
    private boolean hasMore = true;
    private boolean loadingMore;
    private TextView footerText;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(60);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(INVISIBLE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object.getClass().getName();
    }

    /** Ends the refresh: the header goes away and the content moves back to the top. */
    public void refreshComplete() {
        if (lastUpdateKey != null) {
            LAST_UPDATE_TIMES.put(lastUpdateKey, System.currentTimeMillis());
        }
        refreshing = false;
        // Jumps straight back to the top; the library scrolls back with an animation.
        setOffset(0);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    /** Enabling adds the footer under the content ListView (once). */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        View content = getContent();
        if (enable && footerText == null && content instanceof ListView) {
            ListView listView = (ListView) content;
            LinearLayout footer = new LinearLayout(getContext());
            footerText = new TextView(getContext());
            footerText.setGravity(Gravity.CENTER);
            footerText.setPadding(0, dp(12), 0, dp(12));
            footerText.setText("点击加载更多");
            footerText.setOnClickListener(v -> requestLoadMore());
            footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            listView.addFooterView(footer, null, false);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                            && view.getLastVisiblePosition() == view.getCount() - 1) {
                        requestLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
        if (footerText != null) {
            footerText.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    /** Ends a load-more; with hasMore the footer offers the next page, else it says there is no more. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        showFooter(hasMore ? "点击加载更多" : "没有更多了");
    }

    /** The fork's footer for an empty list: shows the given text and offers no more pages. */
    public void showEmptyFooter(String text) {
        loadingMore = false;
        hasMore = false;
        showFooter(text);
    }

    public void setFooterVisibility(boolean visible) {
        if (footerText != null) {
            footerText.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void showFooter(String text) {
        if (footerText != null && loadMoreEnable) {
            footerText.setText(text);
            footerText.setVisibility(VISIBLE);
        }
    }

    private void requestLoadMore() {
        if (loadMoreEnable && hasMore && !loadingMore && !refreshing && onLoadMoreListener != null) {
            loadingMore = true;
            showFooter("正在加载...");
            onLoadMoreListener.loadMore();
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canPull() {
        View content = getContent();
        // The handler is never asked here: the library calls the handler's checkCanDoRefresh
        // before a pull, while this checks only that the content cannot scroll up.
        return ptrHandler != null && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                }
                if (dragging) {
                    // The finger's travel is halved here, so 300 px down moves the content 150 px,
                    // capped at twice the header's height; the library divides by its resistance,
                    // 1.7 by default.
                    setOffset(Math.max(0f, ev.getY() - downY) / 2f);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    View content = getContent();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && content != null
                            && content.getTranslationY() >= headerHeight) {
                        refreshing = true;
                        setOffset(headerHeight);
                        ptrHandler.onRefreshBegin(this);
                    } else {
                        setOffset(0);
                    }
                    return true;
                }
                break;
        }
        return dragging;
    }

    /** Moves the content down by offset px and shows the header with the pull state above it. */
    private void setOffset(float offset) {
        offset = Math.min(offset, headerHeight * 2f);
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (offset <= 0) {
            header.setVisibility(INVISIBLE);
            return;
        }
        String state = refreshing ? "正在刷新..." : offset >= headerHeight ? "释放立即刷新" : "下拉刷新";
        Long last = lastUpdateKey == null ? null : LAST_UPDATE_TIMES.get(lastUpdateKey);
        if (last != null) {
            // Always an absolute month-day time here; the library's classic header shows a recent
            // update as minutes or hours ago.
            state += "\n上次更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last));
        }
        header.setText(state);
        header.setVisibility(VISIBLE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
