/*
 * Runs when a row's slide-off animation ends. It starts a ValueAnimator that shrinks the row from
 * its current height to 1 px over animTime, with LayoutHeightUpdater applying each frame and
 * DismissBatchListener handling the end. The row is recorded in pendingDismissals before the
 * collapse starts.
 */
package com.torroren.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class SwipeEndListener extends AnimatorListenerAdapter {

    final int position;
    final View dismissedView;
    final ListSwipeListener listSwipeListener;

    SwipeEndListener(
            final ListSwipeListener listSwipeListener, final View view, final int position) {
        super();
        this.listSwipeListener = listSwipeListener;
        dismissedView = view;
        this.position = position;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        final ViewGroup.LayoutParams lp = dismissedView.getLayoutParams();
        // Read after the slide, this height is both the collapse start and the value
        // DismissBatchListener restores later.
        final int originalHeight = dismissedView.getHeight();

        final ValueAnimator collapse = ValueAnimator.ofInt(originalHeight, 1).setDuration(listSwipeListener.animTime);

        // The swipe direction current at this moment becomes the batch listener's swipeDirection.
        collapse.addListener(new DismissBatchListener(this.listSwipeListener, this.listSwipeListener.swipeDirection, originalHeight));
        collapse.addUpdateListener(new LayoutHeightUpdater(this.listSwipeListener, lp, dismissedView));
        // Added before start so the row is already pending when any collapse ends.
        listSwipeListener.pendingDismissals.add(new PendingItem(listSwipeListener, position, dismissedView));
        collapse.start();
    }
}
