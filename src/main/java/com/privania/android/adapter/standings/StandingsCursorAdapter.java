/*
 * Binds a grouped standings table on BaseListAdapter: group headers show a title, and each team
 * row shows name, crest, rank and statistics. Up to two team ids can be highlighted with a tinted
 * background. sortMode, a view id compared with R.id.sort_by_* values, decides which column is
 * bolded and which value the optional highlight cell shows. The rank cell is colored only when
 * sorting by points with the complete filter. Several views are null-checked because a row layout
 * may leave them out.
 */
package com.privania.android.adapter.standings;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privania.android.R;
import com.privania.android.adapter.BaseListAdapter;
import com.privania.android.database.tables.StandingsContract;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

public class StandingsCursorAdapter extends BaseListAdapter {

	/**
	 * Team ids to highlight; a value of 0 highlights nothing.
	 */
	private int firstHighlightId = 0;
	private int secondHighlightId = 0;

	/**
	 * Both hold view ids. -1, or any id not matched by a case, falls back to points in the sort
	 * switches.
	 */
	private int sortMode = -1;
	private int filterMode = -1;
	private final DisplayImageOptions imageOptions;

	public StandingsCursorAdapter(Context context, int groupLayout, Cursor cursor, boolean autoRequery,
	    int groupIdColumn, int requiredColumn, int firstHighlight, int secondHighlight, int sort, int filter) {
		super(context, groupLayout, cursor, autoRequery, groupIdColumn, requiredColumn);
		firstHighlightId = firstHighlight;
		secondHighlightId = secondHighlight;
		sortMode = sort;
		filterMode = filter;
		// Crest options: a transparent placeholder while loading, and the plain user avatar on
		// failure or empty URI, with no night-mode variant.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ab_ic_transparent)
		    .showImageOnFail(R.drawable.ic_avatar_user).showImageForEmptyUri(R.drawable.ic_avatar_user)
		    .cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	protected void initTitleTags(View view) {
		view.setTag(R.id.card_title, view.findViewById(R.id.card_title));
	}

	/**
	 * The header text is column 4 of the group's first row.
	 */
	@Override
	protected void bindTitle(View view, Context context, Cursor cursor) {
		((TextView) view.getTag(R.id.card_title)).setText(cursor.getString(4));
	}

	@Override
	protected void initViewTags(View view) {
		view.setTag(R.id.standing_item_container, view.findViewById(R.id.standing_item_container));
		view.setTag(R.id.team_name, view.findViewById(R.id.team_name));
		view.setTag(R.id.team_icon, view.findViewById(R.id.team_icon));
		view.setTag(R.id.st_played, view.findViewById(R.id.st_played));
		view.setTag(R.id.st_position, view.findViewById(R.id.st_position));
		view.setTag(R.id.st_points, view.findViewById(R.id.st_points));
		view.setTag(R.id.st_wins, view.findViewById(R.id.st_wins));
		view.setTag(R.id.st_draws, view.findViewById(R.id.st_draws));
		view.setTag(R.id.st_defeits, view.findViewById(R.id.st_defeits));
		view.setTag(R.id.st_goals_for, view.findViewById(R.id.st_goals_for));
		view.setTag(R.id.st_goals_against, view.findViewById(R.id.st_goals_against));
		view.setTag(R.id.st_goals_diff, view.findViewById(R.id.st_goals_diff));
		view.setTag(R.id.st_highlight, view.findViewById(R.id.st_highlight));
	}

	/**
	 * Column map used here and in getSortValue: 7 team id, 8 points, 9 played, 10 wins, 11 draws,
	 * 12 defeats, 13 goals for, 14 goals against.
	 */
	@Override
	public void bindItemView(View view, Context context, Cursor cursor) {

		View standingItemContainer = (View) view.getTag(R.id.standing_item_container);
		TextView teamName = (TextView) view.getTag(R.id.team_name);
		ImageView teamIcon = (ImageView) view.getTag(R.id.team_icon);
		TextView highlight = (TextView) view.getTag(R.id.st_highlight);

		TextView played = (TextView) view.getTag(R.id.st_played);
		TextView position = (TextView) view.getTag(R.id.st_position);
		TextView points = (TextView) view.getTag(R.id.st_points);
		TextView wins = (TextView) view.getTag(R.id.st_wins);
		TextView draws = (TextView) view.getTag(R.id.st_draws);
		TextView defeits = (TextView) view.getTag(R.id.st_defeits);
		TextView goalsFor = (TextView) view.getTag(R.id.st_goals_for);
		TextView goalsAgainst = (TextView) view.getTag(R.id.st_goals_against);
		TextView goalsDiff = (TextView) view.getTag(R.id.st_goals_diff);

		int teamId = cursor.getInt(7);
		// The background is touched only when at least one highlight id is set. With both at 0,
		// this method leaves it as it is. Otherwise, matching rows get the translucent primary
		// color and all other rows get 0 (transparent).
		if (firstHighlightId > 0 || secondHighlightId > 0) {
			if (teamId == firstHighlightId || teamId == secondHighlightId) {
				standingItemContainer.setBackgroundColor(ThemeHelper.getPrimaryColorTranslucent(adapterContext));
			} else {
				standingItemContainer.setBackgroundColor(0);
			}
		}
		// The name is picked by pickNonEmpty from columns 20, 21 and 22, and the crest URL is
		// column 25 made absolute.
		teamName.setText(AppUtils.pickNonEmpty(cursor.getString(20), cursor.getString(21), cursor.getString(22)));
		// The crest, highlight, position and goal views are null-checked because findViewById
		// returns null when the layout has no such child. Played, points, wins, draws and defeats
		// are used without a check.
		if (teamIcon != null) {
			imageLoader.displayImage(AppUtils.toAbsoluteUrl(cursor.getString(25)), teamIcon, imageOptions);
		}
		if (highlight != null) {
			highlight.setText(getSortValue(cursor));
		}
		if (position != null) {
			// The rank comes from getRank for the cursor's current row index, not from a cursor
			// column.
			int tableRank = getRank(cursor.getPosition());
			position.setText(String.valueOf(tableRank));
			// The zone color from column 17 applies only when sorting by points with the complete
			// filter. Any other combination sets the transparent color, so a recycled row does not
			// keep a zone color.
			if (sortMode == R.id.sort_by_points && filterMode == R.id.filter_complete)
				position.setBackgroundColor(StandingsContract.getStandingColor(cursor.getInt(17),
				    context.getResources()));
			else
				position.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}

		played.setText(String.valueOf(cursor.getInt(9)));
		points.setText(String.valueOf(cursor.getInt(8)));
		wins.setText(String.valueOf(cursor.getInt(10)));
		draws.setText(String.valueOf(cursor.getInt(11)));
		defeits.setText(String.valueOf(cursor.getInt(12)));
		if (goalsFor != null) {
			goalsFor.setText(String.valueOf(cursor.getInt(13)));
		}
		if (goalsAgainst != null) {
			goalsAgainst.setText(String.valueOf(cursor.getInt(14)));
		}
		if (goalsDiff != null) {
			// The difference is computed here rather than read from the cursor; for example, 30
			// for and 18 against shows "12", and 10 against 15 shows "-5".
			goalsDiff.setText(String.valueOf(cursor.getInt(13) - cursor.getInt(14)));
		}

		// Bold the sorted column
		switch (sortMode) {
		// Each case bolds the column that getSortValue reads for the same sortMode.
		case R.id.sort_by_wins:
			wins.setTypeface(wins.getTypeface(), Typeface.BOLD);
			break;
		case R.id.sort_by_draws:
			draws.setTypeface(draws.getTypeface(), Typeface.BOLD);
			break;
		case R.id.sort_by_defeits:
			defeits.setTypeface(defeits.getTypeface(), Typeface.BOLD);
			break;
		case R.id.sort_by_goalsfor:
			if (goalsFor != null)
				goalsFor.setTypeface(goalsFor.getTypeface(), Typeface.BOLD);
			break;
		case R.id.sort_by_goalsagainst:
			if (goalsAgainst != null)
				goalsAgainst.setTypeface(goalsAgainst.getTypeface(), Typeface.BOLD);
			break;
		case R.id.sort_by_goaldiff:
			if (goalsDiff != null)
				goalsDiff.setTypeface(goalsDiff.getTypeface(), Typeface.BOLD);
			break;
		// This branch covers sort_by_points and any unmatched mode, including the initial -1.
		default:
			points.setTypeface(points.getTypeface(), Typeface.BOLD);
			break;
		}
	}

	/**
	 * Returns the value of the sorted statistic as text, using the same column map as
	 * bindItemView. The goal-difference case computes 13 minus 14 so that it matches the goalsDiff
	 * cell, and the default branch returns points from column 8.
	 */
	private String getSortValue(Cursor cursor) {
		String sortValue;
		switch (sortMode) {
		case R.id.sort_by_wins:
			sortValue = String.valueOf(cursor.getInt(10));
			break;
		case R.id.sort_by_draws:
			sortValue = String.valueOf(cursor.getInt(11));
			break;
		case R.id.sort_by_defeits:
			sortValue = String.valueOf(cursor.getInt(12));
			break;
		case R.id.sort_by_goalsfor:
			sortValue = String.valueOf(cursor.getInt(13));
			break;
		case R.id.sort_by_goalsagainst:
			sortValue = String.valueOf(cursor.getInt(14));
			break;
		case R.id.sort_by_goaldiff:
			sortValue = String.valueOf(cursor.getInt(13) - cursor.getInt(14));
			break;
		default:
			sortValue = String.valueOf(cursor.getInt(8));
			break;
		}
		return sortValue;
	}
}
