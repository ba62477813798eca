/*
 * Shared base for the card-list screens. It parses the "cards" JSON array into content-provider
 * operations and applies them as one batch. After the batch finishes, it deletes rows of
 * getDataUri whose sync column is still 4; the subclasses' configureRequest sets that value on
 * their rows before each request.
 */
package com.privania.android.ui.fragments.cards;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.database.tables.CardsContract;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.fragments.ObservableListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCardsFragment extends ObservableListFragment {

	@Override
	protected BaseCursorAdapter2 createAdapter () {
		// The default is null, and the list code accepts that; the subclasses supply real
		// adapters.
		return null;
	}

	@Override
	protected View createEmptyView () {
		return getActivity().getLayoutInflater().inflate(R.layout.event_details_empty, null);
	}

	@Override
	protected int getMenuRes() {
		return -1;
	}

	@Override
	protected int getLoaderId () {
		return 730000000;
	}

	@Override
	protected String getJsonArrayKey () {
		return "cards";
	}

	@Override
	public void onItemClick (AdapterView adapter, View v, int position, long id) {

	}

	@Override
	protected String getCacheLabel () {
		return "cards";
	}

	@Override
	protected int getCacheTtl () {
		// Evaluates to 28800.
		return 60 * 60 * 8;
	}

	@Override
	protected void onDataReceived (JSONObject json) throws JSONException {
		DbQuery dbQuery = new DbQuery(Privania.getAppContext(), this);
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();

		// getJSONArray throws JSONException when the key is absent, and that propagates out of
		// onDataReceived.
		JSONArray array = json.getJSONArray("cards");

		CardsContract.parseCards(array, operations);

		// All parsed operations are applied together under token 900006.
		dbQuery.startBatch(900006,
				"com.privania.android", operations);
	}

	@Override
	public void onBatchComplete (int token, ContentProviderResult[] results) {
		super.onBatchComplete(token, results);

		DbQuery dbQuery = new DbQuery(Privania.getAppContext(), null);

		// Runs after every completed batch and removes only rows still carrying sync value 4.
		dbQuery.startDelete(
				0,
				null,
				getDataUri(),
				"sync=?",
				new String[]{(String.valueOf(4))});

	}
}
