/*
 * Copies each animated int height into the shared LayoutParams and sets them again, since changing
 * the field alone would not lay the view out anew.
 */
package com.privania.android.ui.views;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener
{

    final ViewGroup.LayoutParams lp;
    final SwipeTouchListener outer;

    HeightUpdateListener(final SwipeTouchListener outer, final ViewGroup.LayoutParams lp)
    {
        this.outer = outer;
        this.lp = lp;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        lp.height = (Integer) valueAnimator.getAnimatedValue();
        outer.view.setLayoutParams(lp);
    }
}
