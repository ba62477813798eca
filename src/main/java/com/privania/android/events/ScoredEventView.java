/*
 * EventDateView rows seen from one team's perspective. The row whose event id in column 1 matches
 * selectedEventId gets a translucent theme background. Finished matches color the status view with
 * statusColorRes(1), (2) or (0) depending on whether the homeSide team scored more, less or equal.
 * Only the homeSide team's icon is loaded; the other icon is always blanked through the
 * loadTeamIcon override.
 */
package com.privania.android.events;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.utils.ThemeHelper;

/**
 * Match rows that highlight the selected event and color finished results as win, loss or draw for the home side.
 */
public class ScoredEventView extends EventDateView {
    /**
     * Side id compared with columns 11 and 14 and in loadTeamIcon.
     */
    int homeSide = 0;
    /**
     * Event id compared with column 1 to pick the highlighted row.
     */
    int selectedEventId = 0;

    public ScoredEventView(Context context, int layout, Cursor c, int rid, int hrid, int homeSide, int selectedEventId) {
        super(context, layout, c, rid, hrid);

        this.homeSide = homeSide;
        this.selectedEventId = selectedEventId;
    }

    @Override
    protected void initViews(View item) {
        super.initViews(item);
        item.setTag(R.id.event_list_item_container, item.findViewById(R.id.event_list_item_container));
    }

    @Override
    public void bindItem(View view, Context context, Cursor cursor) {
        super.bindItem(view, context, cursor);
        // Looked up with findViewById on each bind, not through the tag cached in initViews.
        final View container = view.findViewById(R.id.event_list_item_container);
        final TextView status = (TextView) view.getTag(R.id.status);

        // Every other row is set transparent, so a recycled row does not keep the highlight.
        if (cursor.getInt(1) == selectedEventId) {

            container.setBackgroundColor(ThemeHelper.getPrimaryColorTranslucent(mContext));
        } else {
            container.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // Compared case-sensitively, so only exact "finished" gets a result color.
        if ("finished".equals(cursor.getString(8))) {

            final int side1 = cursor.getInt(11);
            final int side2 = cursor.getInt(14);

            int score1;
            int score2;

            // A null or non-numeric score string makes Integer.valueOf throw, and the score counts
            // as 0. For example, "3" against null compares as 3 to 0.
            try {
                score1 = Integer.valueOf(cursor.getString(12));
            } catch (Exception e) {
                score1 = 0;
            }

            try {
                score2 = Integer.valueOf(cursor.getString(13));
            } catch (Exception e) {
                score2 = 0;
            }

            Resources res = context.getResources();

            // If side 1 is not homeSide, side 2 is treated as the home team. For example, homeSide
            // 7, side1 7 and scores 2–1 use statusColorRes(1); 1–1 uses statusColorRes(0).
            if (side1 == homeSide) {
                status.setBackgroundColor(score1 > score2 ? res.getColor(MatchEventsContract.statusColorRes(1)) :
                                score1 < score2 ? res.getColor(MatchEventsContract.statusColorRes(2)) :
                                        res.getColor(MatchEventsContract.statusColorRes(0)));
            } else {
                status.setBackgroundColor(score2 > score1 ? res.getColor(MatchEventsContract.statusColorRes(1)) :
                                score2 < score1 ? res.getColor(MatchEventsContract.statusColorRes(2)) :
                                        res.getColor(MatchEventsContract.statusColorRes(0)));
            }

        } else {
            status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }

    @Override
    protected void loadTeamIcon(final int side, ImageView imageView, String countryCode, String logoUrl) {
        // Passing "" makes the base method blank and hide the opposing team's icon.
        if (side == homeSide) {
            super.loadTeamIcon(side, imageView, countryCode, logoUrl);
        } else {
            super.loadTeamIcon(side, imageView, "", logoUrl);
        }
    }
}
