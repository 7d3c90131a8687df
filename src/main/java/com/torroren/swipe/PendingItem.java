package com.torroren.swipe;

import android.view.View;

final class PendingItem implements Comparable {
    public View view;
    public int position;
    final ListSwipeListener listSwipeListener;

    public PendingItem(ListSwipeListener pos, int pos2, View vv) {
        listSwipeListener = pos;
        this.position = pos2;
        this.view = vv;
    }

    @Override
    public final int compareTo(final Object another) {
        // The reversed subtraction sorts descending. Positions here are never INVALID_POSITION,
        // because the dismiss path checks for it first.
        return (((PendingItem) another).position - position);
    }
}
