/*
 * Runs when the snap-back started by ACTION_CANCEL finishes and reports onSwipeCancelled for the
 * token; without a callback it does nothing.
 */
package com.privania.android.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CancelAnimationListener extends AnimatorListenerAdapter
{
    final SwipeTouchListener outer;
    CancelAnimationListener(final SwipeTouchListener outer)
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
