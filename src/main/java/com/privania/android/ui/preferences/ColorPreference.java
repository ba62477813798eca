/*
 * Shows a colour setting as a coloured swatch and lets the user pick a new one from a grid dialog.
 * loadAttributes turns a string array of colour values into the int palette in colors. Clicking
 * adds a ColorPickerDialog fragment tagged from the key, and onAttachedToActivity links a dialog
 * that already exists under that tag back to this preference. A pick goes back through setColor,
 * which saves the int and triggers a rebind that repaints the swatch.
 */
package com.privania.android.ui.preferences;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.StyleableAttributes;

public class ColorPreference extends Preference {

    /**
     * Palette offered by the dialog; ColorAdapter copies it when the adapter is built, so it must
     * be filled before the dialog is shown.
     */
    int[] colors;
    private final int layoutResource = R.layout.dash_grid_item_color;
    private final int columns = 5;
    private int color = 0;

    public ColorPreference(Context context) {
        super(context);
        this.colors = new int[]{};
        loadAttributes(null, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.colors = new int[]{};
        loadAttributes(attrs, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.colors = new int[]{};
        loadAttributes(attrs, defStyle);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, StyleableAttributes.ColorPreference, defStyle, defStyle);
        try {

            // Attribute index 1 names a string array resource and falls back to
            // R.array.available_theme_colors; a result of zero or less leaves the empty palette
            // from the constructor.
            int vs = a.getResourceId(1, R.array.available_theme_colors);
            if (vs > 0) {

                String[] ids = a.getResources().getStringArray(vs);
                colors = new int[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    Log.i("COLOR_PICKER", "color(" + ids[i] + ") = " + colors[i]);
                    // Color.parseColor throws IllegalArgumentException on malformed entries, so
                    // each non-empty entry must be a valid colour string; empty entries become
                    // opaque black.
                    colors[i] =
                            Color.parseColor(
                                    TextUtils.isEmpty(ids[i]) ? "#ff000000" : ids[i]
                            );
                }
            }

        } finally {
            // The TypedArray is recycled in finally so it is returned even when parsing throws.
            a.recycle();
        }

        setWidgetLayoutResource(R.layout.dash_grid_item_color);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View colorView = view.findViewById(R.id.color_view);
        // The colour view in the widget layout is repainted from the current colour on every bind,
        // which notifyChanged in setColor triggers.
        applyColorToView(colorView, color);
    }

    public void setColor(int color) {
        // A change listener can veto the value; when it returns false nothing is stored and the
        // swatch keeps its old colour.
        if (callChangeListener(color)) {
            this.color = color;
            persistInt(this.color);
            notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        ColorPickerDialog dialog = ColorPickerDialog.newInstance();
        dialog.setPreference(this);
        // The tag from getFragmentTag lets onAttachedToActivity find this dialog again by the same
        // key.
        activity.getFragmentManager().beginTransaction().add(dialog, getFragmentTag()).commit();
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        // The dialog found under this tag has no preference of its own, so it is linked to this
        // instance again here.
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        ColorPickerDialog fragment = (ColorPickerDialog) fm.findFragmentByTag(getFragmentTag());
        if (fragment != null) {
            fragment.setPreference(this);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With restoreValue the saved int is used, or 0 if none exists; otherwise the default
        // comes from onGetDefaultValue.
        int color = restoreValue ? getPersistedInt(0) : (Integer) defaultValue;
        setColor(color);
    }

    public String getFragmentTag() {
        return "color_" + getKey();
    }

    public int getColor() {
        return color;
    }

    static void applyColorToView(View colorView, int color) {
        if (colorView instanceof ImageView) {
            ImageView imageView = (ImageView) colorView;
            Resources res = imageView.getContext().getResources();
            Drawable drawable = imageView.getDrawable();
            GradientDrawable gradientDrawable = null;
            if (drawable == null || !(drawable instanceof GradientDrawable)) {
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.OVAL);
            } else {
                gradientDrawable = (GradientDrawable) drawable;
            }
            // The border is the fill colour scaled to three quarters per channel; red 200 gives
            // 200 * 192 / 256 = 150, so the outline is a darker shade.
            final int bordercolor = Color.rgb(
                    Color.red(color) * 192 / 256,
                    Color.green(color) * 192 / 256,
                    Color.blue(color) * 192 / 256
            );
            gradientDrawable.setColor(color);
            // The stroke is one density-independent pixel, converted to whole pixels for the
            // current screen.
            int stroke_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, res.getDisplayMetrics());
            gradientDrawable.setStroke(stroke_width, bordercolor);
            imageView.setImageDrawable(gradientDrawable);
        } else if (colorView instanceof TextView) {
            ((TextView) colorView).setTextColor(color);
        }
    }
}
