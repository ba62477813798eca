/*
 * Binds a grouped lineup list built on BaseListAdapter: group header rows get a position title,
 * and item rows get a player avatar, name and jersey number. As in the other adapters, the
 * init*Tags methods store child views as tags on each row, and the bind methods read them back to
 * fill in data from the cursor's current row.
 */
package com.privania.android.adapter.lineup;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privania.android.R;
import com.privania.android.adapter.BaseListAdapter;
import com.privania.android.b.a.events.LineupTable;
import com.privania.android.utils.ThemeHelper;

public class LineupCursorAdapter extends BaseListAdapter {

	/**
	 * Avatar display options, chosen the same way as in the incident adapter, with the night-mode
	 * variant fixed at construction.
	 */
	private final DisplayImageOptions imageOptions;
	final Resources resources;

	public LineupCursorAdapter(Context context, int groupLayout, Cursor cursor, boolean autoRequery, int groupIdColumn,
	    int requiredColumn) {
		super(context, groupLayout, cursor, autoRequery, groupIdColumn, requiredColumn);
		resources = context.getResources();
		imageOptions = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.ab_ic_transparent)
		    .showImageOnFail(ThemeHelper.isNightMode(context) ? R.drawable.ic_avatar_user_dark : R.drawable.ic_avatar_user)
		    .showImageForEmptyUri(ThemeHelper.isNightMode(context) ? R.drawable.ic_avatar_user_dark : R.drawable.ic_avatar_user)
		    .cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	protected void initTitleTags(View view) {
		view.setTag(R.id.header_divider, view.findViewById(R.id.header_divider));
		view.setTag(R.id.card_title, view.findViewById(R.id.card_title));
	}

	/**
	 * The header text comes from LineupTable.getPositionName applied to column 5 of the row the
	 * group starts at.
	 */
	@Override
	protected void bindTitle(View view, Context context, Cursor cursor) {
		((TextView) view.getTag(R.id.card_title)).setText(LineupTable.getPositionName(resources, cursor.getInt(5)));
	}

	@Override
	protected void initViewTags(View view) {
		view.setTag(R.id.player_name, view.findViewById(R.id.player_name));
		view.setTag(R.id.player_icon, view.findViewById(R.id.player_icon));
		view.setTag(R.id.jersey_number, view.findViewById(R.id.jersey_number));
	}

	/**
	 * Loads the avatar from column 20 and sets the name from column 9.
	 */
	@Override
	public void bindItemView(View view, Context context, Cursor cursor) {

		ImageView playerIcon = (ImageView) view.getTag(R.id.player_icon);
		TextView playerName = (TextView) view.getTag(R.id.player_name);
		TextView jerseyNumber = (TextView) view.getTag(R.id.jersey_number);

		imageLoader.displayImage(cursor.getString(20), playerIcon, imageOptions);
		playerName.setText(cursor.getString(9));
		// Only positive numbers are shown. For example, 7 shows as "7", while 0 or a negative
		// value gives empty text, which also clears any number left from a previous bind.
		int number = cursor.getInt(6);
		if (number > 0) {
			jerseyNumber.setText(String.valueOf(number));
		} else {
			jerseyNumber.setText("");
		}
	}
}
