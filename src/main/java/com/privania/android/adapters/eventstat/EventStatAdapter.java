/*
 * Binds rows of an event statistics cursor to list items that show a home value, a visitor value,
 * a stat label and a comparison graph. initItemView stores each child view as a tag on the row
 * under its own id, and bindView reads those tags back instead of searching the view tree on every
 * bind. The home and visitor numbers come from cursor columns 5 and 7. Each is read once as text
 * for its label and once as an int for the graph.
 */
package com.privania.android.adapters.eventstat;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.adapters.BaseCursorAdapter;
import com.privania.android.b.a.events.EventStatsTable;
import com.privania.android.ui.views.EventStatView;

public class EventStatAdapter extends BaseCursorAdapter {

    /**
     * Taken from the constructor's context so bindView can turn the column 3 key into a label
     * through EventStatsTable.getStatText.
     */
    private final Resources resources;

    public EventStatAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);

        resources = context.getResources();
    }

    @Override
    protected void initItemView(final View v) {
        v.setTag(R.id.event_stat_home_value, v.findViewById(R.id.event_stat_home_value));
        v.setTag(R.id.event_stat_visitor_value, v.findViewById(R.id.event_stat_visitor_value));
        v.setTag(R.id.event_stat_name, v.findViewById(R.id.event_stat_name));
        v.setTag(R.id.event_stat_graph, v.findViewById(R.id.event_stat_graph));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TextView homeValue = ((TextView) view.getTag(R.id.event_stat_home_value));
        final TextView visitorValue = ((TextView) view.getTag(R.id.event_stat_visitor_value));
        final TextView name = ((TextView) view.getTag(R.id.event_stat_name));
        final EventStatView graph = ((EventStatView) view.getTag(R.id.event_stat_graph));

        homeValue.setText(cursor.getString(5));
        visitorValue.setText(cursor.getString(7));
        name.setText(EventStatsTable.getStatText(resources, cursor.getString(3)));
        graph.setValueHome(cursor.getInt(5));
        graph.setValueVisitor(cursor.getInt(7));
        graph.invalidate();
    }

}
