/*
 * Shows card counts for the players of one team, sorted by red cards, then yellow cards, then
 * player name. The team id comes from the "pid" value in onCreate and is saved in
 * onSaveInstanceState. That id drives the loader id, the query selection, the request URI and the
 * update that marks the team's rows with sync 4 before each request. Leftover marked rows are then
 * deleted by the base class once its batch completes.
 */
package com.privania.android.ui.fragments.cards;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.players.PlayerView;
import com.privania.android.database.tables.CardsContract;
import com.privania.android.database.tables.CardsJoinProjection;
import static com.privania.android.db.sports.CardsContract.cardsUri;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;

public class TeamCardsFragment extends BaseCardsFragment {

	private int teamId = 0;

	@Override
	public void onCreate (Bundle inState) {
		super.onCreate(inState);

		// Overrides the field's initial 0; an absent value yields -1.
		teamId = getIntPref("pid", -1);
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("pid", teamId);
	}

	@Override
	protected BaseCursorAdapter2 createAdapter () {
		return new PlayerView(getActivity(), R.layout.cards_list_item, null, false);
	}

	@Override
	protected Uri getDataUri () {
		return CardsContract.getCardsUri();
	}

	@Override
	protected int getLoaderId () {
		// Example: teamId 25 gives 740000025; the fallback -1 gives 739999999.
		return 740000000 + teamId;
	}

	@Override
	protected String getSelection () {
		// This query reads the joined projection, so the column carries the cl. alias; the update
		// in configureRequest uses plain pid.
		return "cl.pid=? ";
	}

	@Override
	protected String[] getSelectionArgs () {
		return new String[]{String.valueOf(teamId)};
	}

	@Override
	public Loader onCreateLoader (int loaderId, Bundle bundle) {

		String sort = " cl.red_cards DESC, cl.yellow_cards DESC, pl.p_name ASC";

		CursorLoader loader =
				new CursorLoader(
						getActivity(),
						getDataUri(),
						CardsJoinProjection.JOIN_PROJECTION,
						getSelection(),
						getSelectionArgs(),
						sort);

		// Content changes reload the cursor at most once every 750 ms.
		loader.setUpdateThrottle(750L);

		return loader;
	}

	@Override
	protected String getAnalyticsLabel () {
		return "Cards by team";
	}

	@Override
	protected Uri getRequestUri () {
		return cardsUri(teamId);
	}

	@Override
	protected void configureRequest (PrivaniaApiRequest request) {
		DbQuery dbQuery = new DbQuery(Privania.getAppContext(), null);

		ContentValues contentValues = new ContentValues();
		contentValues.put(
				"sync",
				4);

		// Marks every row for this team before the request runs.
		dbQuery.startUpdate(
				0,
				null,
				getDataUri(),
				contentValues,
				"pid=?",
				getSelectionArgs());

		super.configureRequest(request);
	}

}
