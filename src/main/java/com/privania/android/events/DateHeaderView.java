/*
 * HeaderView variant whose header shows a full-format date taken from column 10 in place of a
 * tournament name and icon; item rows bind as in HeaderView.
 */
package com.privania.android.events;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.utils.AppUtils;

/**
 * Displays a row date.
 */
public class DateHeaderView extends HeaderView {
    public DateHeaderView(Context context, int layout, Cursor c, int rid, int hrid, boolean autoRequery) {
        super(context, layout, c, rid, hrid, autoRequery);
    }

    @Override
    protected void bindHeader(View view, Context context, Cursor cursor) {
        final TextView title = (TextView) view.getTag(R.id.card_title);
        title.setText(AppUtils.formatDate(
                R.string.date_format_full,
                cursor.getInt(10)));
    }

    @Override
    protected boolean isHeaderRow() {
        // Overrides HeaderView's true with false; the base adapter decides what this flag changes.
        return false;
    }

}
