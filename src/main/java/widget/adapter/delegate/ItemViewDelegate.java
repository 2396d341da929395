/*
 * Contract for one kind of row: isForViewType claims items, and getItemViewLayoutId names the
 * layout inflated for them.
 */
package widget.adapter.delegate;

public interface ItemViewDelegate<T> {

    public int getItemViewLayoutId();

    public boolean isForViewType(T item, int position);

}
