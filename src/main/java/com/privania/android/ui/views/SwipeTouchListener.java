/*
 * Turns a horizontal drag on one view into swipe-to-dismiss. onTouch follows the finger from down
 * to up, moving and fading the view, and on release either slides it off-screen or springs it
 * back. Sliding off ends in CollapseAnimationListener, which calls collapse to shrink the height;
 * DismissFinishListener then reports onDismissed. Springing back or a cancel ends in
 * onSwipeCancelled. A non-null velocityTracker marks a gesture being tracked, and every end path
 * recycles it and resets the drag fields.
 */
package com.privania.android.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeTouchListener implements View.OnTouchListener
{

    /**
     * Raw screen coordinates of ACTION_DOWN, so the view's own translation never skews the deltas
     * taken from them.
     */
    private float downX;
    private float downY;

    /**
     * Starts at 1 so onTouch never divides by zero before layout; it is re-read from the view
     * while below 2.
     */
    private int viewWidth;
    private VelocityTracker velocityTracker;

    private float translationX;
    private boolean swiping;

    /**
     * Plus or minus touchSlop, subtracted from the translation so the view starts moving from 0
     * where the swipe was recognised instead of jumping by the slop.
     */
    private int swipeOffset;

    final View view;
    final Object token;
    final SwipeDismissCallback callback;

    private final long animationDuration;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public SwipeTouchListener(final View view, final Object token, final SwipeDismissCallback callback)
    {
        viewWidth = 1;

        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only clearly fast releases count as flings.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        Context context = view.getContext();
        animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        this.view = view;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        boolean handled = false;
        event.offsetLocation(translationX, 0);

        if(viewWidth < 2)
            viewWidth = this.view.getWidth();

        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();

                // Returning false on down keeps the view's own click handling working; with no
                // callback, or a refusal for this token, no tracker is made and the rest of the
                // gesture is ignored.
                if(callback == null || !callback.canDismiss(token))
                    handled = false;
                else
                {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    handled = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if(velocityTracker != null) {
                    // Snaps back even if the drag never passed the slop, so onSwipeCancelled
                    // follows every cancelled tracked gesture.
                    this.view.animate().translationX(0).alpha(1).setDuration(animationDuration).setListener(new CancelAnimationListener(this));

                    velocityTracker.recycle();
                    velocityTracker = null;
                    translationX = 0;
                    downX = 0;
                    downY = 0;
                    swiping = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if(velocityTracker != null)
                {
                    float deltaX = event.getRawX() - downX;
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(velocityTracker.getYVelocity());

                    boolean dismiss = false;
                    boolean dismissRight = false;

                    // Distance is checked first: with viewWidth 400, a 250 px swipe dismisses
                    // toward its sign whatever its speed.
                    if (Math.abs(deltaX) > viewWidth / 2 && swiping)
                    {
                        dismiss = true;
                        dismissRight = deltaX > 0;
                    }
                    else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && absVelocityY < absVelocityX &&
                            swiping)
                    {
                        // A fling only dismisses when it goes the same way as the drag
                        dismiss = (velocityX < 0) == (deltaX < 0);
                        dismissRight = velocityTracker.getXVelocity() > 0;
                    }

                    if (dismiss)
                    {
                        this.view.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0).setDuration(animationDuration).setListener(new CollapseAnimationListener(this));
                    }
                    else if(swiping)
                    {
                        // A tracked tap that never became a swipe gets no animation and no
                        // callback.
                        this.view.animate().translationX(0).alpha(1).setDuration(animationDuration).setListener(new RestoreAnimationListener(this));
                    }

                    velocityTracker.recycle();
                    velocityTracker = null;
                    translationX = 0;
                    downX = 0;
                    downY = 0;
                    swiping = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if(velocityTracker == null)
                    break;

                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;

                // A swipe starts once horizontal travel passes touchSlop and vertical travel is
                // under half of it; 30 px across with 10 down qualifies, 30 with 20 does not.
                if(Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
                {
                    swiping = true;
                    swipeOffset = deltaX > 0 ? touchSlop : -touchSlop;
                    // Keeps a scrolling parent from taking over the rest of the gesture.
                    if(this.view.getParent() != null)
                        this.view.getParent().requestDisallowInterceptTouchEvent(true);

                    // Cancel the view's own touch handling once the swipe starts
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    this.view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();

                }

                if(swiping)
                {
                    translationX = deltaX;

                    // With touchSlop 16 and deltaX 40 the translation is 24; for width 400 alpha
                    // is 1 - 80/400 = 0.8, reaching 0 at half the width.
                    this.view.setTranslationX(deltaX - swipeOffset);
                    this.view.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    handled = true;
                }
                break;
        }
        return handled;
    }

    /**
     * Animates the layout height down to 1 px; both listeners share the same LayoutParams, and the
     * finish listener restores the saved height.
     */
    final void collapse()
    {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();

        ValueAnimator va = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);

        va.addListener(new DismissFinishListener(this, lp, originalHeight));

        va.addUpdateListener(new HeightUpdateListener(this, lp));

        va.start();
    }

}
