/*
 * Gives a checkbox preference a tinted check mark based on theme colours. After the base view is
 * built, the checkbox's button drawable is swapped for a wrapped material check drawable tinted
 * with a state list. The list uses the secondary colour while disabled and the primary colour
 * otherwise.
 */
package com.privania.android.ui.preferences;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.privania.android.R;
import com.privania.android.utils.ThemeHelper;

public class TintCheckBoxPreference extends CheckBoxPreference {
    static final int[] stateDisabled = new int[]{-android.R.attr.state_enabled};
    static final int[] stateChecked = new int[]{android.R.attr.state_checked};
    static final int[] stateNone = new int[0];
    private final Context context;

    public TintCheckBoxPreference(Context context) {
        super(context);
        this.context = context;
    }

    public TintCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TintCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View layout = super.onCreateView(parent);
        CheckBox checkBox = (CheckBox) layout.findViewById(android.R.id.checkbox);
        // If the drawable cannot be loaded, the checkbox keeps its default button and no tint is
        // applied.
        Drawable checkDrawable = ContextCompat.getDrawable(context, R.drawable.btn_check_material);
        if(checkDrawable != null) {
            ColorStateList tint = buildTintList(context);
            // DrawableCompat.wrap returns a drawable that accepts setTintList on older platform
            // versions, so the tint is set on the wrapped object.
            checkDrawable = DrawableCompat.wrap(checkDrawable);
            DrawableCompat.setTintList(checkDrawable, tint);
            checkBox.setButtonDrawable(checkDrawable);
        }
        return layout;
    }

    private ColorStateList buildTintList(Context context) {
        // ColorStateList uses the first entry whose states match. Disabled comes first so a
        // checked but disabled box still gets the secondary colour. The empty set matches every
        // state, so it must stay last as the fallback.
        int[][] states = new int[][]{
                stateDisabled,
                stateChecked,
                stateNone
        };
        int[] colors = new int[]{
                ThemeHelper.getSecondaryColor(context, false),
                ThemeHelper.getPrimaryColor(context),
                ThemeHelper.getPrimaryColor(context)
        };
        return new ColorStateList(states, colors);
    }
}
