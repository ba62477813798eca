/*
 * Lays dialog buttons out horizontally, then re-checks their widths on every layout pass. If any
 * button is too wide, it pulls out the children, right-aligns their text, re-adds them sorted by
 * descending view id, switches to vertical and requests a new layout. The min and max widths are
 * read from dimension resources at construction. Once the layout is vertical, the check never runs
 * again.
 */
package com.privania.android.ui.dialogs.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privania.android.R;
import com.privania.android.ui.views.RippleEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Material-style button layout for dialogs. Stacks the buttons vertically when they are too wide to sit side by side. */
public class MaterialButtonLayout extends LinearLayout {

    public MaterialButtonLayout(final Context c) {
        super(c);
        readDimensions(c);
    }

    public MaterialButtonLayout(Context c, AttributeSet a) {
        super(c, a);
        readDimensions(c);
    }

    public MaterialButtonLayout(Context c, AttributeSet a, int d) {
        super(c, a, d);
        readDimensions(c);
    }

    // -- Internal
    private float minButtonWidth = -1;
    /**
     * Width bounds in pixels, compared against child widths; they are -1 until readDimensions runs
     * in the constructor.
     */
    private float maxButtonWidth = -1;
    /**
     * Scratch list reused on each reorientation to hold the children while they are removed and
     * sorted.
     */
    private final List buttons = new ArrayList();
    private final Comparator buttonComparator = new ViewIdComparator(this);

    private void readDimensions(Context c) {
        final Resources res = c.getResources();
        // Both bounds are computed once, through applyDimension with the display metrics, from the
        // dialog button width resources.
        minButtonWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getDimension(R.dimen.dialog_mtrl_button_width_min), getResources().getDisplayMetrics());
        maxButtonWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getDimension(R.dimen.dialog_mtrl_button_width_max), getResources().getDisplayMetrics());
    }

    /** Switches to a vertical stack when a button is too wide; only acts while HORIZONTAL. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base layout runs first, so each child already has its measured width for the check
        // below.
        super.onLayout(changed, l, t, r, b);
        // This guard makes stacking one-way: after the switch to vertical, later passes return
        // here and cannot flip back or loop.
        if (getOrientation() != LinearLayout.HORIZONTAL) return;
        boolean reorient = false;
        final int numberOfButtons = getChildCount();
        for (int i = 0; i < numberOfButtons; i++) {
            final int bw = getChildAt(i).getWidth();
            // With one or two buttons, stacking happens only if a button exceeds the max width.
            // With three or more, any button wider than the min width triggers it.
            if (bw > maxButtonWidth || (numberOfButtons >= 3 && bw > minButtonWidth)) {
                reorient = true;
                break;
            }
        }
        if (reorient) {
            buttons.clear();
            for (int i = 0; i < numberOfButtons; i++) {
                // Each child is expected to be a RippleEffect whose first child is the Button, as
                // ButtonDialogFragment inflates them.
                final RippleEffect v = (RippleEffect) getChildAt(i);
                ((Button) v.getChildAt(0)).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                buttons.add(v);
            }
            removeAllViews();
            // Ids are DialogInterface keys (positive -1, negative -2, neutral -3), so the
            // descending sort stacks positive, negative, neutral from top to bottom.
            Collections.sort(buttons, buttonComparator);
            for (int i = 0; i < buttons.size(); i++)
                addView((RippleEffect) buttons.get(i));
            setOrientation(LinearLayout.VERTICAL);
            // The children and orientation change during a layout pass, so a new pass is requested
            // to measure the vertical arrangement.
            requestLayout();
        }
    }
}
