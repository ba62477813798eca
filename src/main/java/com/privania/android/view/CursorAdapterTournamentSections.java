/*
 * Lists the user's tournaments under country headers. COUNTRY_NAME is passed as both the group
 * column and the header column, so each header shows the country of its run. Rows are inflated
 * from tournaments_list_item and bound by CursorAdapterTournaments.bindTournament, using this
 * query's follow and country icon columns.
 */
package com.privania.android.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.privania.android.R;
import com.privania.android.api.entities.UserEvents;

/** The user's tournaments grouped by country (UserEvents.UserTournamentsQuery rows). */
public class CursorAdapterTournamentSections extends CursorAdapterSections {

	public CursorAdapterTournamentSections(Context context, Cursor c) {
		super(context, c, R.layout.list_category, UserEvents.UserTournamentsQuery.COUNTRY_NAME, UserEvents.UserTournamentsQuery.COUNTRY_NAME);
	}

	@Override
	public String getHeader(int position) {
		// Reads the map filled by calculateSectionHeaders, so any position that is not a header
		// returns null.
		return sectionsHeader.get(position);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.tournaments_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CursorAdapterTournaments.bindTournament(view, context, cursor, UserEvents.UserTournamentsQuery.USER_FOLLOW_TOURNAMENT,
				UserEvents.UserTournamentsQuery.COUNTRY_ICON);
	}
}
