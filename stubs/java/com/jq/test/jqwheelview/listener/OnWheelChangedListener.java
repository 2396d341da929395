// Stand-in for the jqwheelview wheel module's changed listener (a vendored copy of the android-wheel
// widget, not served by any registry): told when a WheelView's current item changes.
package com.jq.test.jqwheelview.listener;

import com.jq.test.jqwheelview.wheel.WheelView;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
