/*
 * PlayerView rows under a card-title header whose text is chosen from cursor columns 28 and 26.
 */
package com.privania.android.players;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.utils.AppUtils;

/**
 * Player list with a card title header.
 */
public class PlayerCardView extends PlayerView {

    public PlayerCardView(Context context, int layout, Cursor c, boolean autoRequery, int rid, int hrid) {
        super(context, layout, c, autoRequery, rid, hrid);
    }

    @Override
    protected void initHeaderViews(View view) {
        // bindHeader reads this cached title view.
        view.setTag(R.id.card_title, view.findViewById(R.id.card_title));
    }

    @Override
    protected void bindHeader(View view, Context context, Cursor cursor) {
        final TextView title = (TextView) view.getTag(R.id.card_title);

        // The title is chosen by getFirstNonEmptyString over columns 28 then 26, with "" as the
        // last argument.
        title.setText(AppUtils.getFirstNonEmptyString(
                cursor,
                28,
                26,
                ""));
    }

}
