/*
 * Adapter for match rows with tournament headers. The header shows the title from column 4 and a
 * country flag and name derived from the id in column 2. Each row shows status, team names and
 * results, and a follow button. The column layout differs from MatchEventView: state is column 5
 * and the follow flag is column 14. The hideFollowButton flag is shared across all rows.
 */
package com.privania.android.events;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseListAdapter;
import com.privania.android.ui.views.buttons.EventFollowButton;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;

/**
 * Class that acts as an adapter for displaying match results with time.
 */
public class HeaderedEventView extends BaseListAdapter {
    /**
     * A one-way switch that is never reset. It is read at bind time, so rows already on screen
     * change only when they are rebound.
     */
    private boolean followHidden;

    public HeaderedEventView(Context context, int layout, Cursor c, int rid, int hrid) {
        // Defaults autoRequery to false.
        this(context, layout, c, rid, hrid, false);
    }

    public HeaderedEventView(Context context, int layout, Cursor c, int rid, int hrid, boolean autoRequery) {
        super(context, layout, c, autoRequery, rid, hrid);
    }

    @Override
    protected void initHeaderViews(View view) {
        view.setTag(R.id.header_icon, view.findViewById(R.id.header_icon));
        view.setTag(R.id.card_title, view.findViewById(R.id.card_title));
        view.setTag(R.id.header_divider, view.findViewById(R.id.header_divider));
    }

    @Override
    protected void bindHeader(View view, Context context, Cursor cursor) {
        final TextView title = (TextView) view.getTag(R.id.card_title);
        final ImageView imageView = (ImageView) view.getTag(R.id.header_icon);
        // The same id drives both the content description and the flag image. imageView is used
        // without a null check, so header layouts must contain header_icon.
        final int tid = cursor.getInt(2);
        title.setText(cursor.getString(4));
        imageView.setContentDescription(CountryUtils.getCountryName(mContext, tid));

        imageLoader.displayImage(AppUtils.getFlagFileName(CountryUtils.getCountryCode(tid)), imageView, Privania.defaultImageOptions);
    }

    @Override
    protected void initViews(View item) {
        item.setTag(R.id.list_separator, item.findViewById(R.id.list_separator));
        item.setTag(R.id.status, item.findViewById(R.id.status));
        item.setTag(R.id.team_1_name, item.findViewById(R.id.team_1_name));
        item.setTag(R.id.team_1_result, item.findViewById(R.id.team_1_result));
        item.setTag(R.id.team_2_name, item.findViewById(R.id.team_2_name));
        item.setTag(R.id.team_2_result, item.findViewById(R.id.team_2_result));
        item.setTag(R.id.event_follow_button, item.findViewById(R.id.event_follow_button));
    }

    @Override
    public void bindItem(View view, Context context, Cursor cursor) {
        // The separator is hidden on the row that isFirstRow reports for this cursor position and
        // shown on every other row, since rows are recycled.
        final View v = (View) view.getTag(R.id.list_separator);
        final TextView status = (TextView) view.getTag(R.id.status);
        final TextView team1Name = (TextView) view.getTag(R.id.team_1_name);
        final TextView team1Result = (TextView) view.getTag(R.id.team_1_result);
        final TextView team2Name = (TextView) view.getTag(R.id.team_2_name);
        final TextView team2Result = (TextView) view.getTag(R.id.team_2_result);

        final EventFollowButton followButton = (EventFollowButton) view.getTag(R.id.event_follow_button);
        String state = cursor.getString(5);

        if (isFirstRow(cursor.getPosition())) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }

        // Load information into the ui components
        status.setText(AppUtils.getMatchStatusText(
                cursor.getString(5),
                cursor.getInt(6),
                cursor.getLong(7),
                false,
                0,
                0,
                true
        ));

        // The team names come from columns 8 and 10 and the results from 9 and 11; the state check
        // below may overwrite the results.
        team1Name.setText(cursor.getString(8));
        team1Result.setText(cursor.getString(9));
        team2Name.setText(cursor.getString(10));
        team2Result.setText(cursor.getString(11));

        // Format status cancelled, scores, postponed
        if ("notstarted".equalsIgnoreCase(state)
                || "cancelled".equalsIgnoreCase(state)
                || "postponed".equals(state)) {
            // Rows that have not started, were cancelled, or are exactly lowercase "postponed" get
            // dashes and hidden results. Every other state shows them again, since a recycled row
            // may have hidden them.
            team1Result.setText("-");
            team2Result.setText("-");
            team1Result.setVisibility(View.GONE);
            team2Result.setVisibility(View.GONE);

        } else {
            team1Result.setVisibility(View.VISIBLE);
            team2Result.setVisibility(View.VISIBLE);
        }

        // Format follow button
        if ("notstarted".equalsIgnoreCase(state)
                || "inprogress".equalsIgnoreCase(state)
                || "postponed".equalsIgnoreCase(state)) {
            // The button appears only for notstarted, inprogress or postponed states, compared
            // ignoring case, while hideFollowButton has not been called. A value of 1 in column 14
            // means followed, and column 1 supplies the event id.
            if (!followHidden) {
                final int followed = cursor.getInt(14);
                if (followButton != null) {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setFollowed(followed == 1);
                    followButton.setEid(cursor.getInt(1));
                }
            } else {
                if (followButton != null) {
                    followButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (followButton != null) {
                // GONE removes the button's space from the layout, unlike the INVISIBLE used in
                // MatchEventView.
                followButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean isHeaderRow() {
        // Returns true so the base adapter treats rows as carrying headers.
        return true;
    }

    public void hideFollowButton() {
        // Nothing is refreshed here, so visible rows keep their buttons until they are rebound.
        this.followHidden = true;
    }

}
