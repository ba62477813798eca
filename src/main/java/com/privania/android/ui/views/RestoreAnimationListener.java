/*
 * After a released swipe springs back into place, tells the callback, if any, that the swipe was
 * cancelled for this token.
 */
package com.privania.android.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RestoreAnimationListener extends AnimatorListenerAdapter
{
    final SwipeTouchListener outer;

    RestoreAnimationListener(final SwipeTouchListener outer)
    {
        this.outer = outer;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        if(outer.callback != null)
        {
            outer.callback.onSwipeCancelled(outer.token);
        }
    }
}
