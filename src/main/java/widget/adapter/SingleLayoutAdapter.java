/*
 * Registers one delegate that accepts every item and returns the given layout, so all rows share
 * one view type and subclasses only implement convert.
 */
package widget.adapter;

import android.content.Context;

import java.util.List;

import widget.adapter.delegate.ItemViewDelegate;

/**
 * 单布局基类，adapter中只有单一layout布局的时候使用
 */
public abstract class SingleLayoutAdapter<T> extends BaseItemAdapter<T> {

    public SingleLayoutAdapter(Context context, final int layoutId,
                               List<T> list) {
        super(context, list);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public boolean isForViewType(T item, int position) {
                // Because this delegate accepts every item, lookups never fail. Delegates added
                // later are checked first and can still claim items.
                return true;
            }

            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }
        });
    }

}
