/*
 * Registry that numbers item delegates in insertion order and finds the delegate that owns an
 * item. Both lookups scan from newest to oldest and return the first delegate whose isForViewType
 * accepts the item. getItemViewType and getItemViewDelegate therefore pick the same delegate, as
 * long as isForViewType gives the same answer both times.
 */
package widget.adapter.delegate;

import androidx.collection.SparseArrayCompat;

public class ItemViewDelegateManager<T> {
    public SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public ItemViewDelegateManager() {
    }

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // The key is the current size, so the first delegate gets type 0, the next 1, and so on. A
        // null delegate is skipped without using a number: adding A, null, then B gives A=0 and
        // B=1.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }
        return this;
    }

    public int getItemViewType(T item, int position) {

        // The scan runs from the highest key down. If delegate 0 accepts everything and delegate 1
        // also matches, type 1 wins.
        for (int i = delegates.size() - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.keyAt(i);

            }
        }
        // Reached when no delegate claims the item, including when none is registered.
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public ItemViewDelegate getItemViewDelegate(T item, int position) {

        for (int i = delegates.size() - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegate;

            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

}
