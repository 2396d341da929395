// Stand-in for com.chanven.lib.cptr.loadmore.OnScrollBottomListener of the CommonPullToRefresh library
// (com.chanven.lib:cptr), which no registry serves: told by ScrollBottomScrollView when its bottom is reached.
package com.chanven.lib.cptr.loadmore;

public interface OnScrollBottomListener {

    void onScrollBottom();
}
