/*
 * Binds tournament rows through one static helper that the sectioned user list also uses. The
 * caller passes the indexes of the follow flag and the flag icon columns; this adapter finds them
 * by the names status and icon.
 */
package com.privania.android.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.ui.views.buttons.TournamentFollowButton;

/** Tournament rows: name, country flag and follow star; a tap opens the tournament's events. */
public class CursorAdapterTournaments extends SimpleCursorAdapter {

	public CursorAdapterTournaments(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindTournament(view, context, cursor, cursor.getColumnIndex("status"), cursor.getColumnIndex("icon"));
	}

	/**
	 * followColumn and iconColumn must be valid indexes in the cursor. sp_tid and tournament_name
	 * are looked up by name in every cursor passed in.
	 */
	static void bindTournament(View view, Context context, Cursor cursor, int followColumn, int iconColumn) {
		int spTid = cursor.getInt(cursor.getColumnIndex("sp_tid"));
		String name = cursor.getString(cursor.getColumnIndex("tournament_name"));
		((TextView) view.findViewById(R.id.tournament_name)).setText(name);
		// Application.getFlagCDN turns the icon value into a flag URL before it is loaded.
		ImageLoader.getInstance().displayImage(Application.getFlagCDN(cursor.getString(iconColumn)), (ImageView) view.findViewById(R.id.tournament_icon),
				Application.sDisplayImageOptions);
		TournamentFollowButton follow = (TournamentFollowButton) view.findViewById(R.id.tournament_follow_button);
		follow.setTournamentId(spTid);
		// Only 1 in the follow column counts as followed.
		follow.setFollowed(cursor.getInt(followColumn) == 1);
		// The listener gets the tournament id, 0 and the name. It is set on every bind, so a
		// recycled view opens the tournament it now shows.
		view.setOnClickListener(new TournamentOnClickListener(context, spTid, 0, name));
	}
}
