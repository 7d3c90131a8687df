package com.torroren.swipe;

import android.widget.ListView;

/**
 * The callback interface used by {@link ListSwipeListener} to inform its client
 * about a successful dismissal of one or more list item positions.
 *
 * @see ListSwipeListener
 */
public interface DismissCallback {

    /**
     * Called when the user has indicated they would like to dismiss one or more list item
     * positions.
     *
     * @param listView               The originating {@link android.widget.ListView}.
     * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
     *                               order
     * @param swipeDirection         last swipe direction: 1 left, 2 right, 0 none
     */
    void onDismiss(ListView listView, int[] reverseSortedPositions, int swipeDirection);
}
