/*
 * Shows the top scorers of one participant, ranked by goals descending, then penalties ascending,
 * then player name. The participant ID is read in onCreate under the key that onSaveInstanceState
 * writes. It drives the selection, the loader ID and the request URI. Before each request the
 * participant's cached rows are marked with sync state 4, so the base class can delete any that
 * are still marked after the import batch.
 */
package com.privania.android.ui.fragments.topscorers;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.player.PlayerListAdapter;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.database.tables.TopScorerProjection;
import com.privania.android.database.tables.TopScorerTable;
import com.privania.android.db.sports.TopScorersContract;
import com.privania.android.db.DbQuery;

/**
 * A list fragment containing top scorers for a specific team.
 */
public class TopscorersTeamFragment extends TopscorersFragment {

	// The ID of the participant
	private int pid = 0;

	@Override
	protected Uri getDataUri() {
		return TopScorerTable.getTopScorersUri();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read the participant ID
		pid = getIntPref("pid", -1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("pid", pid);
	}

	@Override
	protected BaseCursorAdapter2 createAdapter() {
		return new PlayerListAdapter(getActivity(), R.layout.topscorers_list_item, null, false);
	}

	@Override
	protected int getLoaderId() {
		// The base ID is offset by the participant ID, so pid 37 gives loader 710000037.
		return 710000000 + pid;
	}

	@Override
	protected String getSelection() {
		return "ts.pid=? ";
	}

	@Override
	protected String[] getSelectionArgs() {
		return new String[] { String.valueOf(pid) };
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		CursorLoader loader = new CursorLoader(getActivity(), getDataUri(), TopScorerProjection.topScorerPlayerColumns, getSelection(),
				getSelectionArgs(), " goals DESC, penalties ASC, pl.p_name ASC");

		// The loader delivers cursor changes at most once every 750 ms.
		loader.setUpdateThrottle(750);

		return loader;
	}

	@Override
	protected String getAnalyticsLabel() {
		return "Topscorers by team";
	}

	@Override
	protected Uri getRequestUri() {
		return TopScorersContract.topScorersUri(pid);
	}

	@Override
	protected void configureRequest(PrivaniaApiRequest handler) {
		// Mark the cached rows of this team with sync state 4
		DbQuery tsQuery = new DbQuery(Privania.getInstance(), null);
		ContentValues values = new ContentValues();
		values.put("sync", Integer.valueOf(4));
		// This reuses getSelectionArgs for the single pid placeholder. It runs before
		// super.configureRequest, so the marks exist before the request is set up.
		tsQuery.update(0, null, getDataUri(), values, "pid=?", getSelectionArgs());

		super.configureRequest(handler);
	}

}
