/*
 * On each frame of a collapse animation, copies the animated int into the row's LayoutParams
 * height and reapplies them, shrinking the row to 1 px. The cast holds because SwipeEndListener
 * builds the animator with ValueAnimator.ofInt.
 */
package com.torroren.swipe;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class LayoutHeightUpdater implements ValueAnimator.AnimatorUpdateListener {

    final ViewGroup.LayoutParams params;
    final View view;
    final ListSwipeListener listSwipeListener;

    LayoutHeightUpdater(ListSwipeListener listSwipeListener, final ViewGroup.LayoutParams lp, final View view) {
        super();
        this.listSwipeListener = listSwipeListener;
        this.params = lp;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        params.height = (Integer) animator.getAnimatedValue();
        view.setLayoutParams(params);
    }
}
