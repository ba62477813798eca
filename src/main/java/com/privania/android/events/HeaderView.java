/*
 * Adds tournament headers to MatchEventView's match rows. The header title comes from column 4.
 * The icon is the tournament logo from column 37, or, when that is null or empty, the flag for the
 * country code derived from the id in column 7. Both forms go through toAbsoluteUrl before
 * loading.
 */
package com.privania.android.events;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;

/**
 * Displays a row header - tournament name and tournament icon.
 */
public class HeaderView extends MatchEventView {
    public HeaderView(Context context, int layout, Cursor c, int rid, int hrid) {
        // Defaults autoRequery to false.
        this(context, layout, c, rid, hrid, false);
    }

    public HeaderView(Context context, int layout, Cursor c, int rid, int hrid, boolean autoRequery) {
        super(context, layout, c, autoRequery, rid, hrid);
    }

    @Override
    protected void initHeaderViews(View view) {
        view.setTag(R.id.header_divider, view.findViewById(R.id.header_divider));
        view.setTag(R.id.card_title, view.findViewById(R.id.card_title));
        view.setTag(R.id.header_icon, view.findViewById(R.id.header_icon));
    }

    @Override
    protected void bindHeader(View view, Context context, Cursor cursor) {
        final TextView title = (TextView) view.getTag(R.id.card_title);
        final ImageView imageView = (ImageView) view.getTag(R.id.header_icon);
        // The title view is required, but the icon is optional per layout.
        title.setText(cursor.getString(4));

        if (imageView != null) {
            // The logo is checked with TextUtils.isEmpty, so both null and "" fall back to the
            // country flag.
            String logoUrl = cursor.getString(37);
            // Without a tournament logo the country flag is shown
            if (TextUtils.isEmpty(logoUrl)) {
                final int tid = cursor.getInt(7);
                final String countryCode = CountryUtils.getCountryCode(tid);
                logoUrl = AppUtils.getFlagFileName(countryCode);
            }
            imageLoader.displayImage(AppUtils.toAbsoluteUrl(logoUrl), imageView, Privania.defaultImageOptions);
        }
    }

    @Override
    protected boolean isHeaderRow() {
        return true;
    }

}
