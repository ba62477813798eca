package com.privania.android.view.helpers;

import android.app.Activity;
import android.database.Cursor;
import android.view.ViewGroup;

/**
 * Base for helpers that build content views by hand from cursor data inside a host activity.
 */
public abstract class ViewHelperAbstract {
    protected final Activity mHostActivity;

    public ViewHelperAbstract(Activity activity) {
        this.mHostActivity = activity;
    }

    /**
     * Generates the view programmatically
     *
     * @param data           Cursor data
     * @param rootLayoutView Root view for adding child views to
     */
    public abstract void generateContentView(final Cursor data, ViewGroup rootLayoutView);
}
