/*
 * Fills each news row from the headline1, domain, published and image_url_96 columns. Each column
 * is found by name, so the cursor must carry all four: getColumnIndex returns -1 for a missing
 * one. The from and to arrays are passed to SimpleCursorAdapter but not used by this bindView.
 */
package com.privania.android.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.privania.android.Privania;
import com.privania.android.R;
import com.privania.android.util.Helpers;

/** News rows: headline, source, publishing time and image (News.NewsQuery columns). */
public class CursorAdapterNews extends SimpleCursorAdapter {

	public CursorAdapterNews(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	/**
	 * published is read as an int and formatted with the user's time format through Helpers. The
	 * image URL is handed to NetworkImageView together with the app-wide Volley ImageLoader from
	 * Privania.getImageLoader().
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.news_headline1)).setText(cursor.getString(cursor.getColumnIndex("headline1")));
		((TextView) view.findViewById(R.id.news_source)).setText(cursor.getString(cursor.getColumnIndex("domain")));
		((TextView) view.findViewById(R.id.news_published)).setText(
				Helpers.datetimeFormat(Helpers.getUserTimeFormat(), cursor.getInt(cursor.getColumnIndex("published"))));
		((NetworkImageView) view.findViewById(R.id.news_image)).setImageUrl(cursor.getString(cursor.getColumnIndex("image_url_96")), Privania.getImageLoader());
	}
}
