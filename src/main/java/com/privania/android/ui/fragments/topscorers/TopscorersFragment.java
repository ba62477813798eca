/*
 * Base for the top scorer lists: it supplies a flat player adapter, the empty view, the cache
 * label, the JSON key and the import path that the subclasses share. The response's topscorers
 * array is turned into content provider operations and applied in one batch. When that batch
 * completes, every row whose sync column is still 4 is deleted. Subclasses mark their rows with 4
 * before the request, so together these steps refresh the cache by marking rows and then sweeping
 * them.
 */
package com.privania.android.ui.fragments.topscorers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.player.PlayerListAdapter;
import com.privania.android.database.tables.TopScorerTable;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.fragments.ObservableListFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list fragment containing topscorers.
 */
public abstract class TopscorersFragment extends ObservableListFragment {

	@Override
	protected BaseCursorAdapter2 createAdapter() {
		return new PlayerListAdapter(getActivity(), R.layout.topscorers_list_item, null, false);
	}

	@Override
	protected View createEmptyView() {
		return getActivity().getLayoutInflater().inflate(R.layout.event_details_empty, null);
	}

	@Override
	protected int getMenuRes() {
		// -1 means this class supplies no menu; the event and tournament subclasses return their
		// own.
		return -1;
	}

	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
	}

	@Override
	protected int getLoaderId() {
		return 700000000;
	}

	@Override
	protected String getJsonArrayKey() {
		return "topscorers";
	}

	@Override
	protected String getCacheLabel() {
		return "topscorers";
	}

	@Override
	protected int getCacheTtl() {
		return 28800;
	}

	@Override
	protected void onDataReceived(JSONObject object) throws JSONException {

		// This query passes the fragment, unlike the null used by the update and delete calls, and
		// the fragment overrides onBatchComplete.
		DbQuery tsQuery = new DbQuery(Privania.getInstance(), this);
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();

		// Parse the top scorers and apply them to the database in one batch
		TopScorerTable.addTopScorerOperations(object.getJSONArray("topscorers"), ops);
		tsQuery.applyBatch(900003, "com.privania.android", ops);

	}

	@Override
	public void onBatchComplete(int token, ContentProviderResult[] results) {
		super.onBatchComplete(token, results);

		// Remove rows still marked with sync state 4, i.e. not refreshed by the batch
		DbQuery tsQuery = new DbQuery(Privania.getInstance(), null);
		// The delete is not limited to one event, team or tournament: any row in the top scorer
		// table with sync 4 is removed.
		tsQuery.delete(0, null, getDataUri(), "sync=?",
				new String[] { String.valueOf(4) });
	}

}
