// Stand-in for the jqwheelview wheel module's list adapter (a vendored copy of the android-wheel widget,
// not served by any registry): the items a WheelView shows, each as its text.
package com.jq.test.jqwheelview.adapter;

import android.content.Context;

import java.util.List;

public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(Context context, List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    /** The item's text, or null for an index outside the list. */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        T item = items.get(index);
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
