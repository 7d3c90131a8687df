/*
 * Tracks one finger gesture over a ListView to let a row be swiped away. ACTION_DOWN finds the
 * touched row. ACTION_MOVE slides and fades it once the motion is clearly horizontal. ACTION_UP
 * dismisses the row by distance or fling, or snaps it back. A dismissed row slides off screen;
 * SwipeEndListener then collapses it, and DismissBatchListener reports the positions after the
 * last collapse ends. Per-gesture fields are cleared on UP and CANCEL, while pendingDismissals,
 * pendingAnimations and swipeDirection are shared with those helper classes.
 */
package com.torroren.swipe;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch listener that lets list items be swiped away.
 *
 * @see android.view.View.OnTouchListener
 */
public final class ListSwipeListener implements View.OnTouchListener {
    /**
     * Set only by the two-argument constructor; onTouch reads listView on every event.
     */
    ListView listView;
    DismissCallback callback;
    /**
     * The minimum is 16 times the system fling minimum, so a system value of 50 px/s gives 800
     * px/s.
     */
    private int minFlingVelocity, maxFlingVelocity;
    /**
     * Duration in ms of the slide, the snap-back and the collapse.
     */
    long animTime;
    /**
     * disabled is toggled by the scroll listener; swiping turns true on the first clearly
     * horizontal move and stays true until UP or CANCEL.
     */
    private boolean disabled, swiping;
    private float downRawX, downRawY;
    private View downView;
    /**
     * Adapter position of the touched row, or INVALID_POSITION between gestures.
     */
    int downPosition;
    /**
     * Non-null only after ACTION_DOWN hit a row, so it also guards the MOVE, UP and CANCEL
     * handling.
     */
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int swipeOffset;
    /**
     * Starts below 2 so the first onTouch call reads the list's real width.
     */
    private int viewWidth = 1;

    /**
     * Holds PendingItem objects, added by SwipeEndListener and cleared by DismissBatchListener.
     */
    List pendingDismissals = new ArrayList();
    /**
     * Raised for each row that starts a dismiss slide and lowered as each collapse ends.
     */
    int pendingAnimations = 0;

    /**
     * 0 means none, 1 left and 2 right. It is set once horizontal travel passes 150 px, and when a
     * row is dismissed.
     */
    int swipeDirection = 0;
    float lastX;
    float lastY;

    /**
     * Leaves listView and callback null.
     */
    public ListSwipeListener() {
    }

    public ListSwipeListener(ListView listView, DismissCallback callback) {
        final ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        final Resources resources = listView.getContext().getResources();
        // Read from the platform's short-animation setting.
        animTime = resources.getInteger(android.R.integer.config_shortAnimTime);

        this.listView = listView;
        this.callback = callback;
    }

    /**
     * Each call creates a new scroll listener tied to this object.
     */
    public final AbsListView.OnScrollListener getScrollListener() {
        return new DismissScrollListener(this);
    }

    public final void setEnabled(final boolean enabled) {
        disabled = !enabled;
    }

    /**
     * Returns true only for a MOVE while swiping, which consumes the event; every other event
     * returns false so the list also handles it.
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {

            final int x, y;
            // Measured lazily because the width may still be 0 before layout, and a value under 2
            // is read again on the next event.
            if (viewWidth < 2) viewWidth = listView.getWidth();

            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN: {
                    if (disabled) return false;

                    final Rect hitRect = new Rect();
                    final int childCount = listView.getChildCount();
                    final int[] listViewCoords = new int[2];
                    listView.getLocationOnScreen(listViewCoords);
                    // Converts screen coordinates to list coordinates: a raw touch at (300, 900)
                    // on a list placed at (0, 200) gives (300, 700).
                    x = (int) event.getRawX() - listViewCoords[0];
                    y = (int) event.getRawY() - listViewCoords[1];
                    // Determine which child was hit. We could use listView.pointToPosition(x, y)
                    // but that returns a position even if the user hits a divider, which we
                    // don't want.
                    for (int i = 0; i < childCount; i++) {
                        final View child = listView.getChildAt(i);
                        child.getHitRect(hitRect);
                        if (hitRect.contains(x, y)) {
                            downView = child;
                            break;
                        }
                    }

                    // When no row is hit, velocityTracker stays null, so later events of this
                    // gesture are ignored.
                    if (downView != null) {
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downPosition = listView.getPositionForView(downView);
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }
                }
                break;

                case MotionEvent.ACTION_CANCEL:

                    // Snaps the row back if it was moving, then clears all per-gesture state.
                    if (velocityTracker == null) {
                        break;
                    }

                    if (downView != null && swiping) {

                        downView.animate()
                                .translationX(0)
                                .alpha(1)
                                .setDuration(animTime)
                                .setListener(null);
                    }

                    velocityTracker.recycle();
                    velocityTracker = null;
                    downRawX = 0;
                    downRawY = 0;
                    downView = null;
                    downPosition = ListView.INVALID_POSITION;
                    swiping = false;

                    break;

                // Decides between dismissing and snapping back, then clears the same per-gesture
                // state as CANCEL.
                case MotionEvent.ACTION_UP: {
                    if (velocityTracker == null) {
                        break;
                    }

                    final float deltaRawX = event.getRawX() - downRawX;
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    final float velocityX = velocityTracker.getXVelocity();
                    final float absVelocityX = Math.abs(velocityX);
                    final float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                    boolean dismiss = false;
                    boolean tossRight = false;
                    // Distance rule: with a width of 1080, a swipe of -600 passes 540 and tosses
                    // the row left.
                    if (Math.abs(deltaRawX) > viewWidth / 2 && swiping) {
                        dismiss = true;
                        tossRight = deltaRawX > 0;
                    } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && swiping) {
                        final boolean sameDirection = (velocityX < 0) == (deltaRawX < 0);
                        dismiss = sameDirection;
                        tossRight = velocityTracker.getXVelocity() > 0;
                    }
                    // Fling rule, when distance falls short: speed must lie between the limits,
                    // exceed the vertical speed and point the same way as the drag. +2000 px/s
                    // after a +100 px drag dismisses to the right, while -2000 px/s after the same
                    // drag snaps back. The snap-back branch can use downView because a non-null
                    // velocityTracker means ACTION_DOWN set it.
                    if (dismiss && downPosition != ListView.INVALID_POSITION) {
                        final View downView = ListSwipeListener.this.downView; // downView gets null'd before animation ends
                        final int downPosition = ListSwipeListener.this.downPosition;
                        // Counted before the slide starts, so DismissBatchListener waits for this
                        // row too.
                        ++pendingAnimations;
                        // The direction of this gesture, also when a short fling dismisses it.
                        swipeDirection = tossRight ? 2 : 1;
                        // Slides a full width off screen while fading out; SwipeEndListener starts
                        // the collapse afterwards.
                        ListSwipeListener.this.downView.animate()
                                .translationX(tossRight ? viewWidth : -viewWidth)
                                .alpha(0)
                                .setDuration(animTime)
                                .setListener(new SwipeEndListener(this, downView, downPosition));
                    } else {
                        // cancel
                        downView.animate()
                                .translationX(0)
                                .alpha(1)
                                .setDuration(animTime)
                                .setListener(null);
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                    downRawX = 0;
                    downRawY = 0;
                    downView = null;
                    downPosition = ListView.INVALID_POSITION;
                    swiping = false;

                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    // Moves are ignored when no row was hit or swiping is disabled.
                    if (velocityTracker == null || disabled) {
                        break;
                    }

                    velocityTracker.addMovement(event);
                    float deltaRawX = event.getRawX() - downRawX;
                    float deltaRawY = event.getRawY() - downRawY;
                    // A swipe starts when horizontal travel exceeds the touch slop and vertical
                    // travel is under half of it. With a slop of 24, dx 40 and dy 15 qualifies
                    // because 15 is less than 20.
                    if (Math.abs(deltaRawX) > touchSlop && Math.abs(deltaRawY) < Math.abs(deltaRawX) / 2) {
                        swiping = true;
                        // Subtracting the slop lets the row start moving from its place instead of
                        // jumping; dx 40 with a slop of 24 moves it 16 px.
                        swipeOffset = (deltaRawX > 0 ? touchSlop : -touchSlop);
                        // Stops the list and its parents from taking over the gesture as a scroll.
                        listView.requestDisallowInterceptTouchEvent(true);

                        // Cancel listView's touch (un-highlighting the item)
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (event.getActionIndex()
                                        << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        listView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    lastX = event.getX();
                    lastY = event.getY();

                    if (Math.abs(deltaRawX) > 150) {
                        if (deltaRawX < 0) {
                            swipeDirection = 1;
                        }
                        if (deltaRawX > 0) {
                            swipeDirection = 2;
                        }
                    }

                    if (swiping) {
                        // Fades linearly to transparent at half the width: with a width of 1080,
                        // dx 270 gives alpha 0.5 and dx 540 gives 0.
                        downView.setTranslationX(deltaRawX - swipeOffset);
                        downView.setAlpha(Math.max(0f, Math.min(1f,
                                1f - 2f * Math.abs(deltaRawX) / viewWidth)));
                        return true;
                    }
                }

                break;
            }

        return false;
    }
}
