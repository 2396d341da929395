/*
 * Wraps one inflated row, caches child views by id and offers chainable setters that bind data to
 * those children. The constructor stores the holder as the row's tag, which is how BaseItemAdapter
 * gets it back when the row is recycled. Every setter finds its child through getView, so the view
 * tree is searched only on the first access to each id.
 */
package widget.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ItemViewHolder {

    public SparseArray<View> views;
    public View convertView;
    public int position;
    public Context context;

    public ItemViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        this.context = context;
        this.convertView = itemView;
        this.position = position;
        views = new SparseArray<View>();
        // BaseItemAdapter reads this tag back to reuse the holder, so the row's tag must not be
        // replaced.
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A missing id stores null and is searched again on the next call; the setters below then
        // throw NullPointerException.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so the type comes from the caller's assignment, and a mismatched
        // id fails there with ClassCastException.
        return (T) view;
    }

    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener onClickListener) {
        getView(viewId).setOnClickListener(onClickListener);
        return this;
    }


    public ItemViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ItemViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
    public ItemViewHolder setTextColor(int viewId, int colorId) {
        TextView view = getView(viewId);
        // colorId is a color resource id resolved through resources, not an ARGB value.
        view.setTextColor(context.getResources().getColor(colorId));
        return this;
    }

    public ItemViewHolder setVisible(int id,boolean isVisible){
        View view = getView(id);
        // false gives GONE, so the view also gives up its space in the layout.
        view.setVisibility(isVisible?View.VISIBLE:View.GONE);
        return this;
    }

    public ItemViewHolder setInvisible(int id,boolean isVisible){
        View view = getView(id);
        // false gives INVISIBLE, so the view keeps its space.
        view.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
        return this;
    }
}
