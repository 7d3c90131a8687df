/*
 * Pairs a dismissed row's adapter position with its view for DismissBatchListener. compareTo
 * subtracts in reverse, so sorting puts higher positions first.
 */
package com.torroren.swipe;

import android.view.View;

final class PendingItem implements Comparable {
    public View view;
    public int position;
    final ListSwipeListener listSwipeListener;

    public PendingItem(ListSwipeListener listSwipeListener, int position, View view) {
        this.listSwipeListener = listSwipeListener;
        this.position = position;
        this.view = view;
    }

    @Override
    public final int compareTo(final Object another) {
        return (((PendingItem) another).position - position);
    }
}
