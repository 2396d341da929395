/*
 * A BaseAdapter that flattens sections, each with an optional header and footer, into one list of
 * positions. getCount rebuilds the per-section row totals and stores the header and footer views.
 * getSectionPosition walks those totals to turn a flat position into a section and an index, with
 * -2 for a header row and -3 for a footer row. getView returns the stored view for those rows;
 * other rows are recycled or inflated and tagged with a SectionViewTag whose viewType records
 * their layout. Positions are always mapped against the totals from the latest getCount call.
 */
package widget.section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组 adapter
 */
public abstract class SectionAdapter<V extends SectionViewTag> extends BaseAdapter {

    public int itemCount;

    public Context context;

    /**
     * Per-section row totals, headers and footers included, in section order; getSectionPosition
     * walks this list.
     */
    public List<Integer> sectionCounts;

    public Map<Integer, View> headerViews;

    public Map<Integer, View> footerViews;

    public SectionAdapter(Context context) {
        this.context = context;
        this.sectionCounts = new ArrayList<>();
        this.headerViews = new HashMap<>();
        this.footerViews = new HashMap<>();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // All cached state is cleared first, so any change in sections, items, headers or footers
        // is picked up from scratch.
        itemCount = 0;
        sectionCounts.clear();
        headerViews.clear();
        footerViews.clear();
        int sections = getSectionCount();
        for (int i=0; i<sections; i++) {
            int sectionCount = getSectionItemCount(i);
            // getHeaderView and getFooterView are called for every section on every count, and
            // each non-null result adds one row to that section. A section with 3 items and both
            // views counts 5.
            View headerView = getHeaderView(i);
            if (headerView != null) {
                headerViews.put(i, headerView);
                sectionCount++;
            }
            View footerView = getFooterView(i);
            if (footerView != null) {
                footerViews.put(i, footerView);
                sectionCount++;
            }
            itemCount += sectionCount;
            sectionCounts.add(sectionCount);
        }
        return itemCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SectionPosition sectionPos = getSectionPosition(position);
        // Index -2 is a header row and -3 a footer row. Both return the stored view directly,
        // without recycling.
        if (sectionPos.getIndex() == -2) {
            View headerView = headerViews.get(sectionPos.getSection());
            if (headerView == null) {
                headerView = getHeaderView(sectionPos.getSection());
                headerViews.put(sectionPos.getSection(), headerView);
            }
            return headerView;
        } else if (sectionPos.getIndex() == -3) {
            View footerView = footerViews.get(sectionPos.getSection());
            if (footerView == null) {
                footerView = getFooterView(sectionPos.getSection());
                footerViews.put(sectionPos.getSection(), footerView);
            }
            return footerView;
        }
        // A non-null custom view takes over the row entirely: no tag is set and bindView is not
        // called.
        View convertView = getCustomView(sectionPos);
        if (convertView != null) {
            return convertView;
        }
        V viewTag = null;
        int viewType = getItemLayout(sectionPos);
        if (view != null) {
            viewTag = (V) view.getTag();
            // The adapter reports a single view type, so the recycled view may be a header, a
            // footer or a row of another layout. A missing tag or a different viewType forces a
            // fresh inflate.
            if (viewTag == null || viewTag.viewType != viewType) {
                view = null;
            }
        }
        if (view == null) {
            // viewType holds the layout resource id. Inflating without a parent drops the root's
            // layout_ attributes.
            view = LayoutInflater.from(context).inflate(viewType, null);
            viewTag = createViewHolder(view, sectionPos);
            viewTag.viewType = viewType;
            view.setTag(viewTag);
        }
        bindView(viewTag, sectionPos);
        return view;
    }

    /**
     * 转换实际数组坐标到 section和index
     * @param position 数组坐标
     * @return SectionPosition
     */
    public SectionPosition getSectionPosition(int position) {
        // Suppose the totals are 4 (header plus 3 items) and 4 (header, 2 items, footer). Position
        // 5 skips section 0, which ends at 4, and lands in section 1 at index 1; removing the
        // header makes it (1, 0). Position 7 is index 3, the last row, so it is the footer (-3).
        // Positions of 8 or more leave (-1, -1).
        SectionPosition result = new SectionPosition();
        int sectionBegin = 0;
        int sectionIndex = 0;
        for (int count : sectionCounts) {
            int max = sectionBegin + count;
            if (position >= max) {
                sectionIndex++;
                sectionBegin = max;
                continue;
            }
            result.setSection(sectionIndex);
            View headerView = headerViews.get(sectionIndex);
            int index = position - sectionBegin;
            View footerView = footerViews.get(sectionIndex);
            // The footer check comes first, so in a section holding only a footer, index 0 maps to
            // the footer.
            if (footerView != null && index == count-1) {
                result.setIndex(-3);
            } else {
                if (headerView != null) {
                    if (index == 0) {
                        result.setIndex(-2);
                        break;
                    } else {
                        index--;
                    }
                }
                result.setIndex(index);
            }
            break;
        }
        return result;
    }

    /**
     * 组数量实现
     * @return 组数量
     */
    public int getSectionCount() {
        return 1;
    }

    /**
     * 获取某组包含的item数量
     * @return 组包含的item数量, 不包含header/footer
     */
    public abstract int getSectionItemCount(int section);

    /**
     * 组header
     * @return header view
     */
    public View getHeaderView(int section) {
        return null;
    }

    /**
     * 组footer
     * @return footer view
     */
    public View getFooterView(int section) {
        return null;
    }

    /**
     * 创建ViewHolder
     * @param convertView convertView
     */
    public abstract V createViewHolder(View convertView, SectionPosition sectionPosition);

    /**
     * 绑定view
     * @param holder holder
     */
    public abstract void bindView(V holder, SectionPosition sectionPosition);

    /**
     * 返回某个item对应的layoutId
     * @param sectionPosition 坐标
     * @return 需要使用的layout
     */
    public abstract int getItemLayout(SectionPosition sectionPosition);

    /**
     * 返回自定义view， 如果需要使用自定义view则复写此方法
     * @param sectionPosition 坐标
     * @return 自定义view
     */
    public View getCustomView(SectionPosition sectionPosition) {
        return null;
    }
}
