/*
 * A ListView adapter that picks each row's layout through a registry of delegates and reuses
 * inflated rows. getView asks the manager which delegate claims the item and inflates that
 * delegate's layout when no reusable row exists. It then wraps the row in an ItemViewHolder, which
 * is kept as the row's tag, and calls convert to fill it. Subclasses must override convert.
 */
package widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import widget.adapter.delegate.ItemViewDelegate;
import widget.adapter.delegate.ItemViewDelegateManager;

/**
 * adapter基类
 */
public class BaseItemAdapter<T> extends BaseAdapter {


    /**
     * This is the live backing list, read directly by getCount and getItem, so a null list makes
     * getCount throw.
     */
    public List<T> mDatas;
    public Context mContext;
    public ItemViewDelegateManager mItemViewDelegateManager;

    public BaseItemAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
        this.mItemViewDelegateManager = new ItemViewDelegateManager<>();
    }

    /**
     * Each added delegate takes the next view type number and a null delegate is ignored; the
     * method returns this so calls can be chained.
     */
    public BaseItemAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mItemViewDelegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    public final boolean hasItemViewDelegates() {
        return mItemViewDelegateManager.getItemViewDelegateCount() > 0;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasItemViewDelegates()) {
            return mItemViewDelegateManager.getItemViewType(getItem(position), position);
        }

        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);

        // The delegate that matches this item supplies the layout. If no delegate matches,
        // including when none is registered, the manager throws IllegalArgumentException.
        int layoutId = mItemViewDelegateManager.getItemViewDelegate(item, position).getItemViewLayoutId();
        ItemViewHolder holder;
        // A recycled row is reused unless shouldRecreate() returns true. The framework only passes
        // back rows of the same view type.
        if (convertView == null || shouldRecreate()) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ItemViewHolder(mContext, convertView, parent, position);
            onViewHolderCreated(holder, holder.getConvertView());
        } else {
            // The holder's constructor stored it as the row's tag. Its position is refreshed
            // because the recycled row now shows another item.
            holder = (ItemViewHolder) convertView.getTag();
            holder.position = position;
        }

        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * Subclasses can return true to inflate a new row on every call and ignore recycled ones.
     */
    public boolean shouldRecreate() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        if (hasItemViewDelegates()) {
            // There is one view type per delegate, and types run from 0 to count-1, so this
            // matches what getItemViewType can return.
            return mItemViewDelegateManager.getItemViewDelegateCount();
        }

        return super.getViewTypeCount();
    }

    // 子类需覆写此方法
    public void convert(ItemViewHolder holder, T t, int position) {
        // Throws unless overridden, so a subclass that leaves out convert fails on the first row.
        throw new NullPointerException();
    }

    /**
     * Hook called once for each newly inflated row, for example to attach listeners that do not
     * depend on the item.
     */
    public void onViewHolderCreated(ItemViewHolder holder, View view) {

    }
}
