/*
 * Renders a standings table into a given layout: one bold header row, then one inflated row per
 * cursor row. The one-argument entry point delegates to the four-argument one. That method clears
 * the container, walks the cursor from the first row and numbers rows by cursor order. It fills
 * the cells from fixed column indices and tints rows whose column 4 matches either highlight id,
 * with ThemeHelper supplying the tint colour.
 */
package com.privania.android.view.helpers.standings;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.util.ThemeHelper;
import com.privania.android.view.helpers.ViewHelperAbstract;

public class DefaultStandings extends ViewHelperAbstract {
    /**
     * Built from the host activity and used only to pick the highlight background colour resource.
     */
    private final ThemeHelper mThemeHelper;

    public DefaultStandings(Activity activity) {
        super(activity);
        mThemeHelper = new ThemeHelper(activity);
    }

    @Override
    public void generateContentView(final Cursor data, ViewGroup rootLayoutView) {
        // With -1 for both ids, only a row whose column 4 equals -1 would be tinted.
        generateContentView(data, rootLayoutView, -1, -1);
    }

    public void generateContentView(final Cursor data, ViewGroup rootLayoutView, int highlight_id1, int highlight_id2) {
        // Clean the standings layout
        rootLayoutView.removeAllViews();
        // Views are removed first so repeated calls do not stack tables. moveToFirst resets a
        // cursor read earlier, and with zero rows the container stays empty with no header.
        data.moveToFirst();
        if (data.getCount() >= 1) {
            final Resources r = mHostActivity.getResources();
            final LayoutInflater infalter = mHostActivity.getLayoutInflater();

            View row;
            // Rank comes from this counter, not from a column, so the cursor must already be in
            // table order: 1 for the first row, 2 for the next.
            int position = 1;

            {
                // The header reuses the data row layout, so its cells line up with every row
                // below.
                View header = infalter.inflate(R.layout.event_standing_row, null);

                final TextView h_pos = (TextView) header.findViewById(R.id.standing_pos);
                final TextView h_name = (TextView) header.findViewById(R.id.standing_name);
                final TextView h_played = (TextView) header.findViewById(R.id.standing_played);
                final TextView h_wins = (TextView) header.findViewById(R.id.standing_wins);
                final TextView h_draws = (TextView) header.findViewById(R.id.standing_draws);
                final TextView h_defeits = (TextView) header.findViewById(R.id.standing_defeits);
                final TextView h_gd = (TextView) header.findViewById(R.id.standing_gd);
                final TextView h_points = (TextView) header.findViewById(R.id.standing_points);


                h_pos.setText(" ");
                h_name.setText(R.string.default_label_teams);
                h_played.setText(R.string.standings_abbr_played);
                h_wins.setText(R.string.standings_abbr_win);
                h_draws.setText(R.string.standings_abbr_draw);
                h_defeits.setText(R.string.standings_abbr_loose);
                h_gd.setText(R.string.standings_abbr_pm);
                h_points.setText(R.string.standings_abbr_points);

                // resolveAttribute with resolveRefs true follows the theme's textBold attribute to
                // a style resource id, which each header cell then applies.
                TypedValue tv = new TypedValue();
                mHostActivity.getTheme().resolveAttribute(R.attr.textBold, tv, true);
                final int textAppearanceId = tv.resourceId;

                h_pos.setTextAppearance(mHostActivity, textAppearanceId);
                h_name.setTextAppearance(mHostActivity, textAppearanceId);
                h_played.setTextAppearance(mHostActivity, textAppearanceId);
                h_wins.setTextAppearance(mHostActivity, textAppearanceId);
                h_draws.setTextAppearance(mHostActivity, textAppearanceId);
                h_defeits.setTextAppearance(mHostActivity, textAppearanceId);
                h_gd.setTextAppearance(mHostActivity, textAppearanceId);
                h_points.setTextAppearance(mHostActivity, textAppearanceId);

                rootLayoutView.addView(header);
            }

            // The loop leaves the cursor past its last row, so a caller reading it again must
            // reposition it.
            while (!data.isAfterLast()) {
                {
                    row = infalter.inflate(R.layout.event_standing_row, null);

                    {
                        // A row is tinted when this column equals either highlight id; other rows
                        // keep the layout's background.
                        int pid = data.getInt(4);
                        if (pid == highlight_id1 || pid == highlight_id2) {
                            row.setBackgroundColor(r.getColor(mThemeHelper.getTransparentColorResourceId()));
                        }
                    }

                    final TextView pos = (TextView) row.findViewById(R.id.standing_pos);
                    final TextView name = (TextView) row.findViewById(R.id.standing_name);
                    final TextView played = (TextView) row.findViewById(R.id.standing_played);
                    final TextView wins = (TextView) row.findViewById(R.id.standing_wins);
                    final TextView draws = (TextView) row.findViewById(R.id.standing_draws);
                    final TextView defeits = (TextView) row.findViewById(R.id.standing_defeits);
                    final TextView gd = (TextView) row.findViewById(R.id.standing_gd);
                    final TextView points = (TextView) row.findViewById(R.id.standing_points);


                    pos.setText(String.valueOf(position));
                    name.setText(data.getString(5));
                    played.setText(data.getString(6));
                    wins.setText(data.getString(7));
                    draws.setText(data.getString(8));
                    defeits.setText(data.getString(9));
                    // The difference is column 11 minus column 12 as ints: 30 and 18 give "12", 10
                    // and 15 give "-5", and no plus sign is added.
                    gd.setText(String.valueOf(data.getInt(11) - data.getInt(12)));
                    points.setText(data.getString(10));

                    position++;

                    rootLayoutView.addView(row);
                }

                data.moveToNext();
            }
        }
    }
}
