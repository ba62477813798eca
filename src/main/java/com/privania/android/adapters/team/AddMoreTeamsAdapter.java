/*
 * Extends the team list with one extra row after the last cursor row: an add-more-teams entry with
 * a tinted plus icon. Each position-based override tests whether the position is the last one,
 * getCount() - 1, and treats it as that extra row with its own view type. All other positions go
 * to TeamListAdapter. The header is the row at position 0, and its title is the country name for
 * cursor column 3, looked up with CountryUtils.
 */
package com.privania.android.adapters.team;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;
import com.privania.android.utils.ThemeHelper;

/**
 * Team list with an extra "add more" row at the end.
 */
public class AddMoreTeamsAdapter extends TeamListAdapter {

    public AddMoreTeamsAdapter(Context context, int layout, Cursor c, boolean autoRequery,
                               int showHeader, int headerLayout) {
        super(context, layout, c, autoRequery, showHeader, headerLayout);
    }

    @Override
    public int getCount() {
        // The count is one more than the parent's. For 4 team rows, getCount returns 5 and
        // position 4 is the add-more row.
        return super.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getCount() - 1 == position ? 3 : super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The extra row has no cursor row of its own, so it reuses the id of the row before it.
        // With getCount 5, position 4 reports the id of position 3.
        return super.getItemId(getCount() - 1 == position ? position - 1 : position);
    }

    @Override
    public int getViewTypeCount() {
        // The extra type gives add-more views their own recycling pool, so one is never handed to
        // a team row.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The add-more row is always clickable, whatever the parent says for that position.
        return getCount() - 1 == position || super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        switch (getItemViewType(position)) {
            case 3: // add more view
                v = createAddMoreView(position, convertView, parent);
                break;
            default:
                v = super.getView(position, convertView, parent);
        }
        return v;
    }

    private View createAddMoreView(int position, View convertView, ViewGroup parent) {
        // Setup runs only on inflation, since a recycled view of this type already has its text
        // and icon.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_add_more,
                    null);
            ((TextView) convertView.findViewById(R.id.add_more_text))
                    .setText(R.string.hint_add_more_teams);
            ImageView ivAddMore = (ImageView) convertView.findViewById(R.id.add_more_icon);

            // The icon is optional in the layout, so a missing one is skipped.
            if (ivAddMore != null) {
                ivAddMore.setImageDrawable(AppUtils.tintDrawable(context.getResources().getDrawable(R.drawable.ab_ic_plus),
                        ThemeHelper.getDefaultSecondaryColor(context)));
            }
        }
        return convertView;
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
        ((TextView) view.getTag(R.id.card_title)).setText(CountryUtils.getCountryName(this.context,
                cursor.getInt(3)));
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

}
