/*
 * Player list adapter that also fills a header row with a card title.
 */
package com.privania.android.adapters.player;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.utils.AppUtils;

public class PlayerHeaderAdapter extends PlayerListAdapter {

    public PlayerHeaderAdapter(Context context, int layout, Cursor c, boolean autoRequery,
                               int showHeader, int headerLayout) {
        super(context, layout, c, autoRequery, showHeader, headerLayout);
    }

    @Override
    protected void initHeaderView(final View v) {
        v.setTag(R.id.card_title, v.findViewById(R.id.card_title));
    }

    /**
     * The title comes from cursor columns 29 and 27 through AppUtils.getFirstNonEmptyString, with
     * an empty string passed as the final argument.
     */
    @Override
    protected void bindHeaderView(final View view, final Context context, final Cursor cursor) {
        ((TextView) view.getTag(R.id.card_title)).setText(AppUtils.getFirstNonEmptyString(cursor, 29, 27,
                ""));
    }

}
