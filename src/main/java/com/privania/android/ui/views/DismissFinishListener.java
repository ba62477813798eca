/*
 * Ends a dismissal: once the height reaches 1 it reports onDismissed with the view and token, then
 * resets alpha, translation and the saved height, so the view is back to full size after the
 * callback runs.
 */
package com.privania.android.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

class DismissFinishListener extends AnimatorListenerAdapter
{
    final ViewGroup.LayoutParams lp;
    final SwipeTouchListener outer;
    final int originalHeight;

    DismissFinishListener(final SwipeTouchListener outer, final ViewGroup.LayoutParams lp, final int originalHeight)
    {
        this.outer = outer;
        this.lp = lp;
        this.originalHeight = originalHeight;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        if(outer.callback != null)
        {
            outer.callback.onDismissed(outer.view, outer.token);
        }

        outer.view.setAlpha(1);
        outer.view.setTranslationX(0);
        lp.height = originalHeight;
        outer.view.setLayoutParams(lp);
    }
}
