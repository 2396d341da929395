// Stand-in for com.chanven.lib.cptr.loadmore.OnLoadMoreListener of the CommonPullToRefresh library
// (com.chanven.lib:cptr), which no registry serves: called when the list's load-more footer asks for the next page.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    /** End it with PtrFrameLayout.loadMoreComplete(hasMore) or showEmptyFooter(text). */
    void loadMore();
}
