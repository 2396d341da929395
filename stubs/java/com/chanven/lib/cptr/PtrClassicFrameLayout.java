// Stand-in for com.chanven.lib.cptr.PtrClassicFrameLayout of the CommonPullToRefresh library (com.chanven.lib:cptr,
// the project's modified fork), which no registry serves. All the work is done in PtrFrameLayout: a text header
// with the pull state and the last update time, refresh on pull, and a load-more footer under a ListView.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
