/*
 * Shows an indeterminate progress animation by hosting a MaterialProgressDrawable that fills the
 * view. The colour and alpha come from attributes, with a light grey fallback. The view is set as
 * the drawable's callback so invalidations from the drawable redraw it. Becoming visible starts
 * the animation, and any other visibility stops it.
 */
package com.privania.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privania.android.StyleableAttributes;
import com.privania.android.ui.drawable.MaterialProgressDrawable;

public class MaterialProgressView extends View {

    private Drawable drawable;

    public MaterialProgressView(Context context) {
        super(context);
        this.initialize(context, null);
    }

    public MaterialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context, attrs);
    }

    public MaterialProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        MaterialProgressDrawable materialDrawable = new MaterialProgressDrawable(context, this);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.MaterialProgressView, 0, 0);
            try {
                materialDrawable.setColors(new int[]{a.getInteger(0, 0xffcccccc)});
                materialDrawable.setAlpha(a.getInt(1, 255));
            } finally {
                a.recycle();
            }
        } else {
            materialDrawable.setColors(new int[]{0xffcccccc});
        }
        this.setDrawable(materialDrawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are set here because updateBounds uses measured sizes, which are zero when the
        // drawable is set during construction.
        if(drawable != null) drawable.setBounds(0, 0, w, h);
    }

    /**
     * Sets the drawable for this view.
     *
     * @param drawable The drawable to use as the progress indeterminate indicator.
     */
    public void setDrawable(Drawable drawable) {
        if (drawable != this.drawable) {
            // The old drawable's callback is cleared so it can no longer invalidate this view.
            if (this.drawable != null) this.drawable.setCallback(null);
            this.drawable = drawable;
            if (drawable != null) {
                drawable.setCallback(this);
                updateBounds();
            }
        }
    }

    private void updateBounds() {
        if (drawable != null) drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawable != null) drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the hosted drawable here lets its invalidateDrawable calls redraw the view;
        // without it, animation frames would not show.
        return super.verifyDrawable(who) || who == this.drawable;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(this.drawable != null && this.drawable instanceof MaterialProgressDrawable) {
            // Only a MaterialProgressDrawable is started or stopped; other drawables are still
            // drawn but never animated from here.
            if(visibility == VISIBLE) {
                ((MaterialProgressDrawable)this.drawable).start();
            } else {
                ((MaterialProgressDrawable)this.drawable).stop();
            }

        }
    }
}
