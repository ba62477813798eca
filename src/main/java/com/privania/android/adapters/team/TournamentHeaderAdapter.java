/*
 * Tournament team list with a header row at position 0 whose card title is cursor column 26.
 * Before each item bind, it copies the row's tournament id from column 22 into the inherited
 * tournamentId field. The follow button set up by TournamentTeamAdapter then gets that row's
 * tournament.
 */
package com.privania.android.adapters.team;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;

/**
 * Tournament team list with a card title header.
 */
public class TournamentHeaderAdapter extends TournamentTeamAdapter {

    public TournamentHeaderAdapter(Context context, int layout, Cursor c, boolean autoRequery,
                                   int showHeader, int headerLayout) {
        super(context, layout, c, autoRequery, showHeader, headerLayout);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initHeaderView(View v) {
        v.setTag(R.id.header_divider, v.findViewById(R.id.header_divider));
        v.setTag(R.id.card_title, v.findViewById(R.id.card_title));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindHeaderView(View view, Context context, Cursor cursor) {
        ((TextView) view.getTag(R.id.card_title)).setText(cursor.getString(26));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // This must run before super.bindView, which hands tournamentId to the follow button.
        tournamentId = cursor.getInt(22);
        super.bindView(view, context, cursor);
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return position == 0;
    }
}
