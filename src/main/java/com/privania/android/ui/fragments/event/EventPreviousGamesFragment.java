/*
 * Lists past games of the selected team of one event, limited to a window from 28 days before to
 * 10 days after the event start. It uses the same two-button team selector as the lineup screen.
 * onCreate reads the event, teams and start time from stored keys, and the selector listeners call
 * setSelectedTeam, which reloads with a loader id and query built from the new team. Received
 * events are written through MatchEventsContract as one content provider batch, with this fragment
 * as the DbQuery listener.
 */
package com.privania.android.ui.fragments.event;

import android.app.Activity;
import android.content.ContentProviderOperation;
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
import com.privania.android.events.ScoredEventView;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.fragments.ObservableListFragment;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPreviousGamesFragment extends ObservableListFragment {

	private int eventId = 0;
	private String homeTeamName;
	private String visitorTeamName;
	private int startTimestamp = 0;
	
	int homeTeamId = -1;
	int visitorTeamId = -1;
	/**
	 * Starts at -2, which matches neither team default, until onCreate replaces it.
	 */
	int selectedTeamId = -2;

	public EventPreviousGamesFragment() { }
	
	@Override
	public boolean isScrollable() {
		// Only the phone event activity gets the scrollable layout; other hosts get the base class
		// layout.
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
		
        eventId = getIntPref("eid", 0);
        homeTeamId = getIntPref("pid_1", -1);
        visitorTeamId = getIntPref("pid_2", -1);
        homeTeamName = getStringPref("t1_p_name", resources.getString(R.string.team_home_name_default));
        visitorTeamName = getStringPref("t2_p_name", resources .getString(R.string.team_visitor_name_default));
        // With no stored filter the home team is selected.
        selectedTeamId = getIntPref("filtere", homeTeamId);
        // Without a stored start time the window is measured from the current time in seconds.
        startTimestamp = getIntPref("start_ts", AppUtils.currentTimeSeconds());			
	}
	
	@Override
	protected View createHeaderView() {
		Activity activity = getActivity();
		View headerView = null;
	 	  
		// Without an attached activity, null is returned and no selector is shown.
		if (activity != null) {
			headerView = activity.getLayoutInflater()
					.inflate(R.layout.event_team_selector, null);

			Button homeTeamButton = (Button) headerView.findViewById(R.id.home_team_selector);
			Button visitorTeamButton = (Button) headerView.findViewById(R.id.visitor_team_selector);
			int highlightColor = ThemeHelper.getPrimaryColor(activity);
 
			homeTeamButton.setText(homeTeamName);
			visitorTeamButton.setText(visitorTeamName);
 
			// Anything other than the visitor id, including an unknown id, highlights the home
			// button.
			if (selectedTeamId == visitorTeamId)
				visitorTeamButton.setBackgroundColor(highlightColor);
			else
				homeTeamButton.setBackgroundColor(highlightColor);
			
			// The home listener takes (visitor, home) buttons and the visitor listener takes
			// (home, visitor); the arguments here follow those orders.
			homeTeamButton.setOnClickListener(new PreviousGamesHomeTeamClickListener(this, visitorTeamButton, homeTeamButton, highlightColor));
			visitorTeamButton.setOnClickListener(new PreviousGamesVisitorTeamClickListener(this, homeTeamButton, visitorTeamButton, highlightColor));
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
		return getActivity().getLayoutInflater().inflate(R.layout.event_details_empty, null);
	}
	
	@Override
	protected int getLoaderId() {
		int parentLoaderId = 970000000;
		// E.g. event 50 with the home team selected gives 970000000 + 500 + 0 = 970000500; any
		// other selection adds 1.
		return parentLoaderId + eventId * 10 + ((selectedTeamId == homeTeamId) ? 0 : 1);
	}

	@Override
	protected Uri getDataUri() {
		return MatchEventsContract.previousEventsUri();
	}
	
	@Override
	protected String getSelection() {
		// Both time bounds are inclusive, and a game matches when the team played either side.
		return "(pid_1=? OR pid_2=? ) AND start_ts>=? AND start_ts<=? ";
	}

	@Override
	protected String[] getSelectionArgs() {
		//use this to NOT show games before 28 days ago
		int minTs = startTimestamp - 4*7*24*60*60;
		//use this to NOT show games after 10 days from event time
		int maxTs = startTimestamp + 10*24*60*60;
		// The team id fills both pid placeholders; with startTimestamp 1000000000, minTs is
		// 997580800 and maxTs is 1000864000.
		return new String[] { String.valueOf(selectedTeamId), String.valueOf(selectedTeamId), 
			String.valueOf(minTs),  String.valueOf(maxTs) };
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {	
		CursorLoader loader = new CursorLoader(getActivity(), getDataUri(),
				MatchEventsProjection.eventProjection, getSelection(), getSelectionArgs(), "start_ts DESC, e.eid");
		loader.setUpdateThrottle(2000);

		return loader;
	}
	
	@Override
	protected BaseCursorAdapter2 createAdapter() {
		// The adapter is given the selected team and this event id when it is created.
		return new ScoredEventView(getActivity(), R.layout.events_list_item_compact,
				null, R.layout.list_header_groupby, 2, selectedTeamId, eventId);
	}

	@Override
	protected String getCacheLabel() {
		return "event";
	}

	@Override
	protected String getAnalyticsLabel() {
		return "Event - previous games";
	}
	
	@Override
	protected int getCacheTtl() {
		return 14400;
	}
	
	@Override
	protected Uri getRequestUri() {
		return MatchEventsContract.previousEventsUriById(eventId);
	}
	
	@Override
	protected String getJsonArrayKey() {
		return "events";
	}

	@Override
	protected void onDataReceived(JSONObject jsonObject) throws JSONException {
		DbQuery dbQuery = new DbQuery(Privania.getResolver(), this);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		MatchEventsContract.addEventOperations(jsonObject.getJSONArray("events"), ops);
		// All received events go in one batch under token 900001; unlike the lineup screen, no
		// flag-and-delete step removes rows missing from the response.
		dbQuery.applyBatch(900001, "com.privania.android", ops);
	}
	
	@Override
	protected void reload() {
		// selectedTeamId is already updated, so the reload uses the new loader id and time-window
		// query for that team.
		destroyLoaders();
		super.reload();		
		// getActivity() is used without a null check, so this needs an attached activity.
		getActivity().supportInvalidateOptionsMenu();
	}
 
	/**
	 * The field must be set before reload, because getLoaderId and getSelectionArgs read it.
	 */
	void setSelectedTeam(int newSelectedTeamId) {
		selectedTeamId = newSelectedTeamId;
		reload();
	}
}
