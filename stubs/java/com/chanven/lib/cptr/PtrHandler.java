// Stand-in for com.chanven.lib.cptr.PtrHandler of the CommonPullToRefresh library (com.chanven.lib:cptr),
// which no registry serves: the callback a PtrFrameLayout calls when a pull starts a refresh.
package com.chanven.lib.cptr;

/**
 * The library's handler also declares checkCanDoRefresh, which decides whether a pull may start;
 * this stub has only onRefreshBegin.
 */
public interface PtrHandler {

    /** Called once the user has pulled far enough and let go; end it with refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
