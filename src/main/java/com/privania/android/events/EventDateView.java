/*
 * HeaderView match rows that also fill an optional event-date text view with the full-format date
 * from column 10, after the inherited binding has run.
 */
package com.privania.android.events;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.utils.AppUtils;

/**
 * Match rows that also show the event date.
 */
public class EventDateView extends HeaderView {
    public EventDateView(Context context, int layout, Cursor c, int rid, int hrid) {
        super(context, layout, c, rid, hrid);
    }

    @Override
    protected void initViews(View item) {
        super.initViews(item);
        // The inherited tags are cached first so MatchEventView's bindItem finds its views. A
        // layout without event_date stores null here.
        item.setTag(R.id.event_date, item.findViewById(R.id.event_date));
    }

    @Override
    public void bindItem(View view, Context context, Cursor cursor) {
        super.bindItem(view, context, cursor);
        final TextView tvEventDate = (TextView) view.getTag(R.id.event_date);

        // The null check lets layouts without a date view use this adapter. Visibility is forced
        // on whatever state the layout or a recycled row left it in.
        if (tvEventDate != null) {
            tvEventDate.setVisibility(View.VISIBLE);
            tvEventDate.setText(AppUtils.formatDate(
                    R.string.date_format_full,
                    cursor.getInt(10)));
        }
    }

}
