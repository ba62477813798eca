/*
 * Shows the player lineup of one event for whichever of its two teams is selected, under a header
 * of two buttons that switch teams. onCreate reads the event, team ids and team names from stored
 * keys, and createHeaderView wires the buttons to the lineup team listeners. Those listeners call
 * setSelectedTeam, which reloads using a loader id and query built from the new team. A network
 * refresh first flags this event's stored lineup rows with sync 4, then writes the received
 * lineups as one content provider batch, and when that batch completes it deletes rows still
 * carrying the flag.
 */
package com.privania.android.ui.fragments.event;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapter.lineup.LineupCursorAdapter;
import com.privania.android.b.a.events.LineupColumns;
import com.privania.android.b.a.events.LineupTable;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.fragments.ObservableListFragment;
import com.privania.android.utils.ThemeHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLineupFragment extends ObservableListFragment {

	private int eventId = 0;
	private String homeTeamName;
	private String visitorTeamName;
	int homeTeamId = -1;
	int visitorTeamId = -1;
	/**
	 * Starts at -2, which matches neither team default, until onCreate replaces it.
	 */
	int selectedTeamId = -2;

	public EventLineupFragment() { }
	
	@Override
	public boolean isScrollable() {
		// Only the phone event activity gets the scrollable layout; other hosts get the base class
		// layout from getLayoutRes.
		return getActivity() instanceof EventActivityPhone;
	}
	
	@Override
	protected int getLayoutRes(){
		return isScrollable() ? R.layout.fragment_list_event : super.getLayoutRes();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		Resources resources = getResources();
		
		// The keys match those written in onSaveInstanceState; with no stored filter, the home
		// team is selected.
		eventId = getIntPref("eid", 0);
		homeTeamId = getIntPref("pid_1", -1);
		visitorTeamId = getIntPref("pid_2", -1);
		homeTeamName = getStringPref("t1_p_name", resources.getString(R.string.team_home_name_default));
		visitorTeamName = getStringPref("t2_p_name", resources.getString(R.string.team_visitor_name_default));
		selectedTeamId = getIntPref("filtere", homeTeamId);
	}
	
	@Override
	protected View createHeaderView() {
		Activity activity = getActivity();
		View headerView = null;
	 	  
		// Without an attached activity no header is built, and null is returned.
		if (activity != null) {
			headerView = activity.getLayoutInflater()
					.inflate(R.layout.event_team_selector, null);

			Button homeTeamButton = (Button) headerView.findViewById(R.id.home_team_selector);
			Button visitorTeamButton = (Button) headerView.findViewById(R.id.visitor_team_selector);

			int highlightColor = ThemeHelper.getPrimaryColor(activity);
 
			homeTeamButton.setText(homeTeamName);
			visitorTeamButton.setText(visitorTeamName);
 
			// Only the selected team's button is highlighted; any selection other than the
			// visitor, including an unknown id, highlights home.
			if (selectedTeamId == visitorTeamId)
				visitorTeamButton.setBackgroundColor(highlightColor);
			else
				homeTeamButton.setBackgroundColor(highlightColor);
			
			// The two listener constructors take their buttons in opposite orders: the home
			// listener gets (visitor, home) and the visitor listener gets (home, visitor).
			homeTeamButton.setOnClickListener(new LineupHomeTeamClickListener(this, visitorTeamButton, homeTeamButton, highlightColor));
			visitorTeamButton.setOnClickListener(new LineupVisitorTeamClickListener(this, homeTeamButton, visitorTeamButton, highlightColor));
		}
		
		return headerView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("eid", eventId);
		outState.putInt("pid_1", homeTeamId);
		outState.putInt("pid_2", visitorTeamId);
		outState.putString("t1_p_name", homeTeamName);
		outState.putString("t2_p_name", visitorTeamName);
		outState.putInt("filtere", selectedTeamId);
	}
	
	@Override
	protected int getMenuRes() {
		return -1;
	}
 
 	@Override
	protected View createEmptyView() {
		return getActivity().getLayoutInflater()
				.inflate(R.layout.event_details_empty, null);
	}

	@Override
	protected int getLoaderId() {
		int parentLoaderId = 900000000;
		// Gives each event and team its own loader id; e.g. event 123 with the visitor selected
		// gives 900000000 + 1230 + 1 = 900001231, and any selection other than the home team adds
		// 1.
		return parentLoaderId + eventId * 10 + ((selectedTeamId == homeTeamId) ? 0 : 1);
	 }

	@Override
	protected Uri getDataUri() {
		return LineupTable.getLineupsUri();
	}

	@Override
	protected String getSelection() {
		return "eid=? AND pid=?";
	}

	@Override
	protected String[] getSelectionArgs() {
		// The order follows the placeholders in getSelection: event id first, then the selected
		// team id.
		return new String[] { String.valueOf(eventId), String.valueOf(selectedTeamId) };
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {	
		// Sorted by lineup type, then player name; updates reach the list at most once every 1000
		// ms.
		CursorLoader loader = new CursorLoader(getActivity(), getDataUri(),
				LineupColumns.projection, getSelection(), getSelectionArgs(), "el.lineup_type ASC, pl.p_name ASC");
		loader.setUpdateThrottle(1000);

		return loader;
	}
	
	@Override
	protected BaseCursorAdapter2 createAdapter() {
		return new LineupCursorAdapter(getActivity(), R.layout.player_list_item, null, false,
				R.layout.list_header_groupby, 5);
	}
	
	@Override
	protected String getCacheLabel() {
		return "lineup";
	}

	@Override
	protected String getAnalyticsLabel() {
		return "Event players";
	}

	@Override
	protected int getCacheTtl() {
		return 3600;
	}
	
	@Override
	protected Uri getRequestUri() {
		return LineupTable.getLineupsForMatchUri(String.valueOf(eventId));
	}
	
	@Override
	protected void configureRequest(PrivaniaApiRequest request) {
		// flag this event's rows; rows still flagged after the batch are deleted
		DbQuery dbQuery = new DbQuery(Privania.getResolver(), null);
		ContentValues updateValues = new ContentValues();
		updateValues.put("sync", Integer.valueOf(4));
		// Every stored row of this event is flagged before the base class sets up the request, and
		// the flag is only cleared for rows the later batch rewrites.
		dbQuery.update(0, null, getDataUri(), updateValues,
				"eid=?",
				new String[] { String.valueOf(eventId) });
		super.configureRequest(request);
	}


	@Override
	protected String getJsonArrayKey() {
		return "lineups";
	}
	
	@Override
	protected void onDataReceived(JSONObject jsonObject) throws JSONException {
		DbQuery dbQuery = new DbQuery(Privania.getResolver(), this);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		LineupTable.addLineups(jsonObject.getJSONArray("lineups"), ops);
		// This fragment is the DbQuery listener here, while the update and delete queries pass
		// null; token 900013 marks this batch.
		dbQuery.applyBatch(900013, "com.privania.android", ops);
	}
	
	@Override
	public void onBatchComplete(int token, ContentProviderResult[] results) {
		// The base handling runs before stale rows are removed.
		super.onBatchComplete(token, results);
		DbQuery dbQuery = new DbQuery(Privania.getResolver(), null);
		// The selection is only sync=?, so flagged rows of any event are deleted, not just this
		// event's.
		dbQuery.delete(0 ,null, getDataUri(), "sync=?", new String[] {String.valueOf(4)});
	}
	
	@Override
	protected void reload() {
		// selectedTeamId has already been changed by setSelectedTeam, so the reload uses the new
		// loader id and selection arguments.
		destroyLoaders();
		super.reload();		
		// getActivity() is used without a null check, so reload needs an attached activity.
		getActivity().supportInvalidateOptionsMenu();
	}
 
	 /**
	  * The field must be set before reload, because getLoaderId and getSelectionArgs both read it.
	  */
	 void setSelectedTeam(int newSelectedTeamId) {
		 selectedTeamId = newSelectedTeamId;
		 reload();
	 }
}
