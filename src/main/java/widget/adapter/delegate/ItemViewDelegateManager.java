package widget.adapter.delegate;

import b.f.h_2;

public class ItemViewDelegateManager<T> {
    public h_2<ItemViewDelegate<T>> delegates = new h_2<>();

    public ItemViewDelegateManager() {
    }

    public int getItemViewDelegateCount() {
        return delegates.m();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        int viewType = delegates.m();
        // A null delegate is ignored and the manager is returned unchanged.
        if (delegate != null) {
            delegates.j(viewType, delegate);
        }
        return this;
    }

    public int getItemViewType(T item, int position) {

        // Delegates are tried from the highest index down; the first match wins.
        for (int i = delegates.m() - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.n(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.i(i);

            }
        }
        // Every item must be claimed by some delegate, or rendering the list throws here.
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    /**
     * Uses the same search order as getItemViewType, so an item's type and layout come from one
     * delegate.
     */
    public ItemViewDelegate getItemViewDelegate(T item, int position) {

        for (int i = delegates.m() - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.n(i);
            if (delegate.isForViewType(item, position)) {
                return delegate;

            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

}
