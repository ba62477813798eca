/*
 * Starts the height collapse once the slide-off animation ends, so the view leaves the screen
 * before shrinking.
 */
package com.privania.android.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CollapseAnimationListener extends AnimatorListenerAdapter
{
    final SwipeTouchListener outer;

    CollapseAnimationListener(final SwipeTouchListener outer)
    {
        this.outer = outer;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        outer.collapse();
    }
}
