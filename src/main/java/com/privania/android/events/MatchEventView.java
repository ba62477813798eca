/*
 * Binds match rows from a wide cursor. Each row shows status, both teams with icon, name and
 * result, up to three red-card markers per team, bold names from flags, and a follow button. Views
 * are cached as tags in initViews and reused in bindItem. Every visual property is set on each
 * bind, in both branches, so recycled rows never show stale state. loadTeamIcon is a hook that
 * ScoredEventView overrides. Header callbacks do nothing here and are filled in by HeaderView.
 */
package com.privania.android.events;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseListAdapter;
import com.privania.android.ui.views.buttons.EventFollowButton;
import com.privania.android.utils.AppUtils;

/**
 * Binds match rows: status, both teams with icons, results, red cards and the follow button.
 */
public class MatchEventView extends BaseListAdapter {
    /**
     * Set once by hideFollowButton and never cleared; it is read on each bind.
     */
    private boolean followHidden;

    /**
     * Protected, so it is only reached through subclasses such as HeaderView.
     */
    protected MatchEventView(Context context, int layout, Cursor c, boolean autoRequery, int rid, int hrid) {
        super(context, layout, c, autoRequery, rid, hrid);
    }

    /**
     * Left empty so this class can be used without header layouts; HeaderView supplies real ones.
     */
    @Override
    protected void initHeaderViews(View view) {
        // Rows have no header
    }

    @Override
    protected void bindHeader(View view, Context context, Cursor cursor) {
        // Rows have no header
    }

    @Override
    protected void initViews(View item) {
        // Tags are keyed by the same id as the view they hold. Optional views such as icons, red
        // markers and the follow button store null when the layout lacks them.
        item.setTag(R.id.list_separator, item.findViewById(R.id.list_separator));
        item.setTag(R.id.tournament_name, item.findViewById(R.id.tournament_name));
        item.setTag(R.id.tournament_icon, item.findViewById(R.id.tournament_icon));
        item.setTag(R.id.status, item.findViewById(R.id.status));
        item.setTag(R.id.team_1_icon, item.findViewById(R.id.team_1_icon));
        item.setTag(R.id.team_1_name, item.findViewById(R.id.team_1_name));
        item.setTag(R.id.team_1_result, item.findViewById(R.id.team_1_result));
        item.setTag(R.id.team_1_red1, item.findViewById(R.id.team_1_red1));
        item.setTag(R.id.team_1_red2, item.findViewById(R.id.team_1_red2));
        item.setTag(R.id.team_1_red3, item.findViewById(R.id.team_1_red3));
        item.setTag(R.id.team_2_icon, item.findViewById(R.id.team_2_icon));
        item.setTag(R.id.team_2_name, item.findViewById(R.id.team_2_name));
        item.setTag(R.id.team_2_result, item.findViewById(R.id.team_2_result));
        item.setTag(R.id.team_2_red1, item.findViewById(R.id.team_2_red1));
        item.setTag(R.id.team_2_red2, item.findViewById(R.id.team_2_red2));
        item.setTag(R.id.team_2_red3, item.findViewById(R.id.team_2_red3));
        item.setTag(R.id.event_follow_button, item.findViewById(R.id.event_follow_button));
    }

    @Override
    public void bindItem(final View view, Context context, Cursor cursor) {
        final View v = (View) view.getTag(R.id.list_separator);
        final TextView status = (TextView) view.getTag(R.id.status);
        // Column 8 holds the match state, which drives the result and follow-button branches
        // below.
        final String state = cursor.getString(8);

        final TextView team1Name = (TextView) view.getTag(R.id.team_1_name);
        final TextView team1Result = (TextView) view.getTag(R.id.team_1_result);
        final View team1Red1 = (View) view.getTag(R.id.team_1_red1);
        final View team1Red2 = (View) view.getTag(R.id.team_1_red2);
        final View team1Red3 = (View) view.getTag(R.id.team_1_red3);

        final TextView team2Name = (TextView) view.getTag(R.id.team_2_name);
        final TextView team2Result = (TextView) view.getTag(R.id.team_2_result);
        final View team2Red1 = (View) view.getTag(R.id.team_2_red1);
        final View team2Red2 = (View) view.getTag(R.id.team_2_red2);
        final View team2Red3 = (View) view.getTag(R.id.team_2_red3);

        final EventFollowButton followButton = (EventFollowButton) view.getTag(R.id.event_follow_button);

        // The separator is hidden on the row isFirstRow reports and shown again elsewhere. Below
        // it, the status text combines state (8), period (9), time (10) and the values in columns
        // 24 and 25.
        if (isFirstRow(cursor.getPosition())) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }

        // Format status, period, gameTime, period scores
        status.setText(AppUtils.getMatchStatusText(
                cursor.getString(8),
                cursor.getInt(9),
                cursor.getLong(10),
                false,
                cursor.getInt(24),
                cursor.getInt(25),
                false
        ));

        // Load Team 1.
        loadTeamIcon(cursor.getInt(11),
                (ImageView) view.getTag(R.id.team_1_icon),
                cursor.getString(42),
                cursor.getString(38));
        // loadTeamIcon gets the side id from column 11, an image path from 42 and a description
        // from 38. The name is chosen by getFirstNonEmptyString over columns 40 and 38, with "" as
        // the last argument.
        team1Name.setText(AppUtils.getFirstNonEmptyString(
                cursor,
                40,
                38,
                ""));
        // The raw result string from column 12 may be replaced by a dash below.
        team1Result.setText(cursor.getString(12));

        // Load Team 2
        loadTeamIcon(cursor.getInt(14),
                (ImageView) view.getTag(R.id.team_2_icon),
                cursor.getString(48),
                cursor.getString(44));
        team2Name.setText(AppUtils.getFirstNonEmptyString(
                cursor,
                46,
                44,
                ""));
        // Team 2 mirrors team 1: side 14, image 48, description 44, name from 46 or 44, result
        // from 13.
        team2Result.setText(cursor.getString(13));

        // Format status cancelled, scores, postponed
        if ("notstarted".equalsIgnoreCase(state)
                || "cancelled".equalsIgnoreCase(state)
                || "postponed".equals(state)) {
            // notstarted and cancelled match ignoring case, but only exact lowercase "postponed"
            // matches here. Both results are hidden, and shown again in every other state.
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
            if (!followHidden) {
                // A value of 1 in column 54 means the user follows this event, and column 1
                // supplies the event id.
                final int followed = cursor.getInt(54);
                if (followButton != null) {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setFollowed(followed == 1);
                    followButton.setEid(cursor.getInt(1));
                }

            } else {
                if (followButton != null) {
                    // INVISIBLE keeps the button's space in the layout, so rows with and without a
                    // button keep the same width.
                    followButton.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            if (followButton != null) {
                followButton.setVisibility(View.INVISIBLE);
            }
        }

        // Red-card counts for each team come from columns 34 and 35.
        int team1Cards = cursor.getInt(34);
        int team2Cards = cursor.getInt(35);

        // Only team1Red1 is null-checked, so a layout must have all six markers or none. All six
        // are hidden first, then one is shown per card. For example, 2 cards shows red1 and red2,
        // and 5 cards still shows only three.
        if (team1Red1 != null) {
            team1Red1.setVisibility(View.GONE);
            team1Red2.setVisibility(View.GONE);
            team1Red3.setVisibility(View.GONE);
            team2Red1.setVisibility(View.GONE);
            team2Red2.setVisibility(View.GONE);
            team2Red3.setVisibility(View.GONE);

            if (team1Cards > 0) {
                team1Red1.setVisibility(View.VISIBLE);
            }
            if (team1Cards > 1) {
                team1Red2.setVisibility(View.VISIBLE);
            }
            if (team1Cards > 2) {
                team1Red3.setVisibility(View.VISIBLE);
            }
            if (team2Cards > 0) {
                team2Red1.setVisibility(View.VISIBLE);
            }
            if (team2Cards > 1) {
                team2Red2.setVisibility(View.VISIBLE);
            }
            if (team2Cards > 2) {
                team2Red3.setVisibility(View.VISIBLE);
            }
        }

        // team1 gets bold
        if (cursor.getInt(52) == 1) {
            // Team 1's name is bold only when column 52 equals 1. Any other value restores the
            // normal typeface, so a recycled row does not stay bold.
            team1Name.setTypeface(null, Typeface.BOLD);
        } else {
            team1Name.setTypeface(null, Typeface.NORMAL);
        }

        // team2 gets bold
        if (cursor.getInt(53) == 1) {
            // Same rule for team 2, using column 53.
            team2Name.setTypeface(null, Typeface.BOLD);
        } else {
            team2Name.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Loads the icon given by <code>countryCode</code> into the <code>imageView</code> and uses
     * <code>logoUrl</code> as its content description; without an icon the view is hidden.
     */
    protected void loadTeamIcon(final int side, ImageView imageView, String countryCode, String logoUrl) {
        // The path is converted with toAbsoluteUrl before display. side is not read here but lets
        // overrides choose per team; ScoredEventView uses it.
        if (imageView != null) {
            if (!TextUtils.isEmpty(countryCode)) {
                imageLoader.displayImage(
                        AppUtils.toAbsoluteUrl(countryCode), imageView, Privania.defaultImageOptions);
                imageView.setVisibility(View.VISIBLE);
                imageView.setContentDescription(logoUrl);
            } else {
                // With no image, the icon is cleared to the transparent drawable right away and
                // left INVISIBLE so the name keeps its position.
                imageView.setImageResource(R.drawable.ab_ic_transparent);
                imageView.setContentDescription("");
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideFollowButton() {
        // Takes effect only for rows bound after this call.
        this.followHidden = true;
    }

}
