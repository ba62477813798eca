/*
 * Binds match-incident rows for a cursor-backed list, where each row has a home half and a visitor
 * half. The side is chosen by comparing the row's column 3 with the team id given to the
 * constructor. Only the matching half is filled and shown, and the other is hidden and blanked.
 * initViewTags stores the child views as tags on the row, and bindItemView reads them back from
 * those tags instead of searching the layout. Player avatars are loaded through the inherited
 * imageLoader with one shared set of display options.
 */
package com.privania.android.adapter.incident;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privania.android.R;
import com.privania.android.adapter.BaseCursorAdapter;
import com.privania.android.b.a.events.IncidentTable;
import com.privania.android.utils.ThemeHelper;

public class IncidentCursorAdapter extends BaseCursorAdapter {

	/**
	 * Team id that marks a row as home; any other value in column 3 sends the row to the visitor
	 * half.
	 */
	private int homeTeamId = -1;
	/**
	 * Avatar display options: a transparent placeholder while loading, and the user avatar (dark
	 * variant in night mode) on failure or empty URI, cached in memory and on disk. The night-mode
	 * check runs once, when the adapter is built.
	 */
	private final DisplayImageOptions imageOptions;
	private final Resources resources;

	public IncidentCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery, int homeTeamId) {
		super(context, layout, c, autoRequery);
		this.homeTeamId = homeTeamId;
		resources = context.getResources();
		imageOptions = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.ab_ic_transparent)
		    .showImageOnFail(ThemeHelper.isNightMode(context) ? R.drawable.ic_avatar_user_dark : R.drawable.ic_avatar_user)
		    .showImageForEmptyUri(ThemeHelper.isNightMode(context) ? R.drawable.ic_avatar_user_dark : R.drawable.ic_avatar_user)
		    .cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	protected void initViewTags(View view) {
		// Each child view is tagged on the row under its own id, so bindItemView can fetch it with
		// getTag using that same id.
		view.setTag(R.id.home_team_container, view.findViewById(R.id.home_team_container));
		view.setTag(R.id.home_player_avatar, view.findViewById(R.id.home_player_avatar));
		view.setTag(R.id.home_incident_icon, view.findViewById(R.id.home_incident_icon));
		view.setTag(R.id.home_player_name, view.findViewById(R.id.home_player_name));
		view.setTag(R.id.home_incident_timer, view.findViewById(R.id.home_incident_timer));
		view.setTag(R.id.home_incident, view.findViewById(R.id.home_incident));
		view.setTag(R.id.visitor_team_container, view.findViewById(R.id.visitor_team_container));
		view.setTag(R.id.visitor_player_avatar, view.findViewById(R.id.visitor_player_avatar));
		view.setTag(R.id.visitor_incident_icon, view.findViewById(R.id.visitor_incident_icon));
		view.setTag(R.id.visitor_player_name, view.findViewById(R.id.visitor_player_name));
		view.setTag(R.id.visitor_incident_timer, view.findViewById(R.id.visitor_incident_timer));
		view.setTag(R.id.visitor_incident, view.findViewById(R.id.visitor_incident));
	}

	/**
	 * Fills one half of the row and clears the other. The cleared half's images and texts are
	 * reset as well as hidden, so a view bound earlier for the other side keeps no stale avatar,
	 * name or time.
	 */
	@Override
	public void bindItemView(View view, Context context, Cursor cursor) {
		// Example: with homeTeamId 12, a row whose column 3 is 12 fills the home half and hides
		// the visitor half, and a row with 7 does the opposite.
		boolean isHomePlayer = cursor.getInt(3) == homeTeamId;
		if (isHomePlayer) {
			((View) view.getTag(R.id.home_team_container)).setVisibility(View.VISIBLE);
			// Column 20 is the avatar URL, column 6 selects the incident icon and text, column 9
			// is the name, and column 5 gets an apostrophe appended, so "45" shows as "45'".
			imageLoader.displayImage(cursor.getString(20), (ImageView) view.getTag(R.id.home_player_avatar),
			    imageOptions);
			((ImageView) view.getTag(R.id.home_incident_icon)).setImageResource(IncidentTable.getIncidentIconRes(
			    cursor.getInt(6), true));
			((TextView) view.getTag(R.id.home_player_name)).setText(cursor.getString(9));
			((TextView) view.getTag(R.id.home_incident_timer)).setText(cursor.getString(5) + "'");
			((TextView) view.getTag(R.id.home_incident)).setText(IncidentTable.getIncidentText(cursor.getInt(6),
			    resources, ""));
			// Empty other holder
			((View) view.getTag(R.id.visitor_team_container)).setVisibility(View.GONE);
			((ImageView) view.getTag(R.id.visitor_player_avatar)).setImageResource(R.drawable.ab_ic_transparent);
			((ImageView) view.getTag(R.id.visitor_incident_icon)).setImageResource(R.drawable.ab_ic_transparent);
			((TextView) view.getTag(R.id.visitor_player_name)).setText("");
			((TextView) view.getTag(R.id.visitor_incident_timer)).setText("");
			((TextView) view.getTag(R.id.visitor_incident)).setText("");
		} else {
			((View) view.getTag(R.id.visitor_team_container)).setVisibility(View.VISIBLE);
			// Same columns as the home branch, but getIncidentIconRes gets false instead of true.
			imageLoader.displayImage(cursor.getString(20), (ImageView) view.getTag(R.id.visitor_player_avatar),
			    imageOptions);
			((ImageView) view.getTag(R.id.visitor_incident_icon)).setImageResource(IncidentTable.getIncidentIconRes(
			    cursor.getInt(6), false));
			((TextView) view.getTag(R.id.visitor_player_name)).setText(cursor.getString(9));
			((TextView) view.getTag(R.id.visitor_incident_timer)).setText(cursor.getString(5) + "'");
			((TextView) view.getTag(R.id.visitor_incident)).setText(IncidentTable.getIncidentText(cursor.getInt(6),
			    resources, ""));
			// Empty other holder
			((View) view.getTag(R.id.home_team_container)).setVisibility(View.GONE);
			((ImageView) view.getTag(R.id.home_player_avatar)).setImageResource(R.drawable.ab_ic_transparent);
			((ImageView) view.getTag(R.id.home_incident_icon)).setImageResource(R.drawable.ab_ic_transparent);
			((TextView) view.getTag(R.id.home_player_name)).setText("");
			((TextView) view.getTag(R.id.home_incident_timer)).setText("");
			((TextView) view.getTag(R.id.home_incident)).setText("");
		}
	}
}
