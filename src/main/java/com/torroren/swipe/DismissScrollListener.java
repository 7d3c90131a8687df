/*
 * Returned by ListSwipeListener.getScrollListener. It disables row swiping while the user drags
 * the list and enables it again in the idle and fling states, so a vertical scroll cannot start a
 * swipe.
 */
package com.torroren.swipe;

import android.widget.AbsListView;

final class DismissScrollListener implements AbsListView.OnScrollListener {

    final ListSwipeListener touchListener;

    DismissScrollListener(ListSwipeListener listSwipeListener) {
        touchListener = listSwipeListener;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        touchListener.setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    @Override
    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }
}
