// Stand-in for com.chanven.lib.cptr.PtrDefaultHandler of the CommonPullToRefresh library (com.chanven.lib:cptr),
// which no registry serves. Whether the content can still scroll up (so a pull must not refresh) is
// decided by PtrFrameLayout itself in this stand-in.
package com.chanven.lib.cptr;

/**
 * Empty here, unlike the library's class, which supplies checkCanDoRefresh from the content's
 * scroll position.
 */
public abstract class PtrDefaultHandler implements PtrHandler {
}
