/*
 * Extends the tournament list with one extra trailing "add more" row that has no cursor row behind
 * it. getCount adds one, and getItemViewType, getItemId, isEnabled and getView all check for the
 * last position, so any new override that takes a position must handle it too. Position 0 is the
 * header, titled with the country name for the id in column 3.
 */
package com.privania.android.tournament.list;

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

public class TournamentAddMoreAdapter extends TournamentCursorAdapter {

    public TournamentAddMoreAdapter(Context context, int layout, Cursor c, boolean autoRequery, int label, int values) {
        super(context, layout, c, autoRequery, label, values);
    }

    @Override
    public int getCount() {
        // One extra position beyond the cursor rows, for the add-more row.
        return super.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the last row is the "add more" row
        if(getCount() - 1 == position)
            return 3;
        // Every other row keeps the base view type. getViewTypeCount reserves one more slot for
        // type 3.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The add-more row has no cursor row of its own, so it reports the id of the row before
        // it. For example, with a count of 11, position 10 returns the id of position 9.
        if(getCount() - 1 == position)
            --position;
        return super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The add-more row is always clickable, whatever the base adapter reports.
        return (getCount() - 1 == position) || super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View v;
        switch (type){
            case 3:
                v = createAddMoreView(position, convertView, parent);
                break;
            default:
                v = super.getView(position, convertView, parent);
        }
        return v;
    }

    private View createAddMoreView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // The view is inflated and its icon tinted only when nothing is recycled. A recycled view
        // of type 3 already carries the tinted icon.
        if(convertView==null){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            v = layoutInflater.inflate(R.layout.list_item_add_more, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.add_more_icon);
            if(imageView != null)
                imageView.setImageDrawable(AppUtils.tintDrawable(mContext.getResources().getDrawable(R.drawable.ab_ic_plus),
                        ThemeHelper.getDefaultSecondaryColor(mContext)));
        }

        return v;
    }

    @Override
    protected void tagHeaderViews(View v) {
        v.setTag(com.privania.android.R.id.header_divider, v.findViewById(com.privania.android.R.id.header_divider));
        v.setTag(R.id.card_title, v.findViewById(R.id.card_title));
    }

    @Override
    protected void bindHeader(View v, Context context, Cursor cursor) {
        TextView title = (TextView) v.getTag(R.id.card_title);
        // The header title comes from the country id in column 3 of the cursor.
        title.setText(CountryUtils.getCountryName(mContext, cursor.getInt(3)));
    }

    @Override
    public boolean isHeader(int position){
        // Only the first position is a header.
        return position == 0;
    }
}
