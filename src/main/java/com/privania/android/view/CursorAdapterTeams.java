/*
 * Binds each team row from the pid, p_name and img_32 columns and an optional following column. It
 * points the follow button at that pid and makes a tap on the row open the team through a
 * TeamOnClickListener.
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
import com.privania.android.ui.views.buttons.TeamFollowButton;

/** Team rows: name, logo and follow star; a tap opens the team. */
public class CursorAdapterTeams extends SimpleCursorAdapter {

	public CursorAdapterTeams(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int pid = cursor.getInt(cursor.getColumnIndex("pid"));
		String name = cursor.getString(cursor.getColumnIndex("p_name"));
		((TextView) view.findViewById(R.id.team_name)).setText(name);
		// Universal Image Loader loads the img_32 URL with the app's shared display options.
		ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex("img_32")), (ImageView) view.findViewById(R.id.team_icon),
				Application.sDisplayImageOptions);
		// When the cursor has no following column, getColumnIndex returns -1 and the star shows as
		// not followed. Only the value 1 counts as followed.
		int following = cursor.getColumnIndex("following");
		TeamFollowButton follow = (TeamFollowButton) view.findViewById(R.id.team_follow_button);
		follow.setPid(pid);
		follow.setFollowed(following >= 0 && cursor.getInt(following) == 1);
		// A new listener is set on each bind, so a recycled row view opens the team it now shows.
		view.setOnClickListener(new TeamOnClickListener(context, pid, name));
	}
}
