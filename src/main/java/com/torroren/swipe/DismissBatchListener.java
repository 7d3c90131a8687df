/*
 * Listens for the end of each row's height-collapse animation. Only when pendingAnimations reaches
 * zero, meaning every concurrent dismissal has collapsed, does it report all pending positions
 * through DismissCallback in one call. It then restores the row views, cancels the list's touch
 * stream and empties the pending list.
 */
package com.torroren.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Collections;
import java.util.Iterator;

final class DismissBatchListener extends AnimatorListenerAdapter {
    final int originalHeight;
    final int swipeDirection;
    final ListSwipeListener listSwipeListener;

    DismissBatchListener(ListSwipeListener listSwipeListener, int swipeDirection, int originalHeight) {
        this.listSwipeListener = listSwipeListener;
        this.swipeDirection = swipeDirection;
        this.originalHeight = originalHeight;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        --listSwipeListener.pendingAnimations;
        if (listSwipeListener.pendingAnimations == 0) {
            // PendingItem compares in reverse, so positions 2, 7 and 4 sort to 7, 4, 2, matching
            // the descending order that onDismiss documents.
            Collections.sort(listSwipeListener.pendingDismissals);

            final int[] dismissPositions = new int[listSwipeListener.pendingDismissals.size()];
            for (int i = listSwipeListener.pendingDismissals.size() - 1; i >= 0; --i) {
                dismissPositions[i] = ((PendingItem) listSwipeListener.pendingDismissals.get(i)).position;
            }

            // swipeDirection is the value captured when this collapse began, not the listener's
            // current one.
            listSwipeListener.callback.onDismiss(listSwipeListener.listView, dismissPositions, this.swipeDirection);

            listSwipeListener.downPosition = ListView.INVALID_POSITION; // ensure we don't animate a different item

            PendingItem item;
            for (Iterator iter = listSwipeListener.pendingDismissals.iterator(); iter.hasNext(); ) {
                item = (PendingItem) iter.next();
                // The views stay in the ListView and can be reused for other rows, so alpha,
                // offset and height are put back. Every pending row gets this listener's
                // originalHeight.
                item.view.setAlpha(1);
                item.view.setTranslationX(0);
                ViewGroup.LayoutParams lp = item.view.getLayoutParams();
                lp.height = originalHeight;
                item.view.setLayoutParams(lp);
            }

            final long now = SystemClock.uptimeMillis();
            // A synthetic ACTION_CANCEL at (0, 0) ends any touch sequence the list still holds.
            final MotionEvent cancelEvent = MotionEvent.obtain(now,
                    now,
                    MotionEvent.ACTION_CANCEL,
                    0,
                    0,
                    0);

            listSwipeListener.listView.dispatchTouchEvent(cancelEvent);
            listSwipeListener.pendingDismissals.clear();
        }
    }
}
