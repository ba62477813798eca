/*
 * Shows the finished matches of one participant in one tournament, reading them from a content
 * provider and refreshing them from the network. onActivityCreated sets up the list and starts
 * cursor loader 0. Each onLoadFinished swaps the cursor into EventsListAdapter and, unless a web
 * fetch has already started, creates or reuses a shared ApiLoader and runs it. When that loader
 * reports READY the events URI is notified, so the cursor loader requeries and onLoadFinished runs
 * again. Loading state is kept in mLoading and pushed to the action bar and list by
 * updateLoadingIndicators, which needs the host to be a PrivaniaActivity.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.CustomSherlockListFragment;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.Events;
import com.privania.android.api.entities.Participants;
import com.privania.android.api.entities.TournamentEvents;
import com.privania.android.api.network.Request;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.util.Helpers;
import com.privania.android.util.LoadingHelper;

import java.util.HashMap;
import java.util.Map;

public class FixturesFragment extends CustomSherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>, ApiLoaderListener {

	protected Activity mHostActivity;
	protected final LoadingHelper mLoading = new LoadingHelper();
	protected ApiLoader mApiLoader;

	private CursorAdapter mCursorAdapter;
	/**
	 * Set by reload: 0 matches the participant on either side, and 1 matches only the side chosen
	 * by mTeamHV.
	 */
	private int mFilter = 0;

	private int mPrivaniaTournamentId = -1;
	private int mParticipantId = -1;
	/**
	 * Read from "team_hv"; with filter 1, value 1 queries pid1, value 2 queries pid2, and any
	 * other value makes onCreateLoader return no loader.
	 */
	private int mTeamHV = 0;

	@Override
	public void onApiLoaderStatusChange(ApiLoader apiLoader, Status status) {
		if (status == Status.LOADING) {
			// A LOADING report sets flag 4; any other status ends the web phase, passing along
			// whether the loader changed the database.
			mLoading.setStatus(4);
		} else {
			mLoading.setWebFinished(apiLoader.isDatabaseModified());
		}
		if (status == Status.READY) {
			// Started and Finished
			TournamentEvents tE = new TournamentEvents();
			// Notifying this URI makes the cursor loader from onCreateLoader, which queries the
			// same tournament events URI, requery and deliver fresh rows.
			Application.getAppContext().getContentResolver().notifyChange(tE.buildEventsUri(String.valueOf(mPrivaniaTournamentId), false), null);
		} else if (status == Status.ERROR) {
			// Started and Finished with an error
		}

		updateLoadingIndicators();
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		StringBuilder selection = new StringBuilder();
		String[] selectionArgs;
		// Example: with mParticipantId 7, filter 0 gives "status_type=? AND (pid1=? OR pid2=? )"
		// with args finished, 7, 7; filter 1 with mTeamHV 2 gives "status_type=? AND pid2=? " with
		// args finished, 7.
		if (mFilter == 1) {
			selectionArgs = new String[] { "finished", String.valueOf(mParticipantId) };
			if (mTeamHV == 1) {
				selection.append("status_type=? AND pid1=? ");
			} else if (mTeamHV == 2) {
				selection.append("status_type=? AND pid2=? ");
			} else {
				return null;
			}
		} else {
			selection.append("status_type=? AND (pid1=? OR pid2=? )");
			selectionArgs = new String[] { "finished", String.valueOf(mParticipantId), String.valueOf(mParticipantId) };
		}

		TournamentEvents tE = new TournamentEvents();
		CursorLoader cursorLoader = new CursorLoader(mHostActivity, tE.buildEventsUri(String.valueOf(mPrivaniaTournamentId), false), Events.EventsQuery.PROJECTION,
				selection.toString(), selectionArgs, Events.getSortOrder("finished"));
		// Coalesces change notifications, so a burst of writes requeries at most once every 2000
		// ms.
		cursorLoader.setUpdateThrottle(2000);
		return cursorLoader;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (mCursorAdapter != null) {
			mCursorAdapter.swapCursor(data);
		}
		if (mLoading.hasStatus(2) && (data == null || data.getCount() <= 0)) {
			mLoading.clearStatus(32);
		}

		mLoading.setDatabaseFinished(data != null && data.getCount() > 0);
		updateLoadingIndicators();

		// Starts the network fetch after the database result is shown, unless mLoading already
		// reports a web start, so later requeries do not restart it.
		if (!mLoading.isWebStarted()) {
			// createApiLoader must run first because it is what assigns mApiLoader.
			createApiLoader();
			mApiLoader.execute();
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		if (mCursorAdapter != null) {
			mCursorAdapter.swapCursor(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle;
		// Saved state takes precedence over the arguments so the ids survive recreation; missing
		// keys fall back to -1, -1 and 0.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		} else {
			bundle = getArguments();
		}

		if (bundle != null) {
			mPrivaniaTournamentId = bundle.getInt("sp_tid", -1);
			mParticipantId = bundle.getInt("pid", -1);
			mTeamHV = bundle.getInt("team_hv", 0);
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mHostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		ListView lv = (ListView) v.findViewById(android.R.id.list);
		lv.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String nodataText = mHostActivity.getResources().getString(R.string.nodata_events_nogames);
		setEmptyText(nodataText);

		String[] cursorColumns = new String[] { "_id", "eid", "status_type", "pid1", "pid2", "res_p1_score", "res_p2_score",
				"p1_p_name", "p2_p_name" };
		int[] viewIds = new int[] { R.id.team_name };

		// The adapter starts with no cursor, and onLoadFinished supplies it. Its bindView reads
		// columns by index rather than through cursorColumns and viewIds.
		mCursorAdapter = new EventsListAdapter(mHostActivity, R.layout.events_list_item_fixtures, null, cursorColumns, viewIds, 0);

		setListAdapter(mCursorAdapter);

		ListView lv = getListView();
		lv.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mLoading.setStatus(1);
		updateLoadingIndicators();

		// Loader id 0 is the one reload destroys and recreates.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * The keys match those read in onCreate.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("sp_tid", mPrivaniaTournamentId);
		outState.putInt("pid", mParticipantId);
		outState.putInt("team_hv", mTeamHV);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mHostActivity = null;
	}

	@Override
	public void onDestroy() {
		if (mApiLoader != null) {
			// The shared loader registered in createApiLoader outlives this fragment, so the
			// listener is removed here.
			mApiLoader.removeListener(this);
			mApiLoader = null;
		}
		super.onDestroy();

	}

	@SuppressWarnings("deprecation")
	public void reload(int item_id) {
		int filter = 0;
		if (item_id == 100) {
			filter = 0;
		} else if (item_id == 101) {
			filter = 1;
		}
		if (mFilter != filter) {
			mFilter = filter;
			// initLoader alone would reuse the existing loader with id 0 and keep the old
			// selection, so it is destroyed first to make onCreateLoader run with the new filter.
			getLoaderManager().destroyLoader(0);
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateLoadingIndicators() {
		if (mLoading.isActionBarLoading()) {
			((PrivaniaActivity) mHostActivity).refresh(true);
		} else {
			((PrivaniaActivity) mHostActivity).refresh(false);
		}

		if (mLoading.isListViewLoading()) {
			setListShown(false);
		} else {
			setListShown(true);
		}
	}

	private void createApiLoader() {
		// Runs once per fragment instance. The loader is keyed by the fixture URI with sp_tid
		// appended, so fragments for the same participant and tournament share one loader from the
		// application-wide manager.
		if (mApiLoader == null) {
			Participants pT = new Participants();
			TournamentEvents eT = new TournamentEvents();
			String pid = String.valueOf(mParticipantId);
			String sp_tid = String.valueOf(mPrivaniaTournamentId);
			String resourceId = pT.buildParticipantFixtureUri(pid, sp_tid, true).buildUpon().appendPath(sp_tid).build().toString();
			mApiLoader = Application.getApiLoaderManager().getApiLoader(resourceId);
			if (mApiLoader == null) {
				// Only a newly created loader gets a request; a shared one keeps the request it
				// was registered with.
				mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
				mApiLoader.setId(resourceId);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sp_tid", sp_tid);
				final Request request = new Request(pT.buildParticipantFixtureUri(pid, sp_tid, true), eT, params);
				request.setMaxAge(43200);// 12 hours
				mApiLoader.setRequest(request);
				Application.getApiLoaderManager().addApiLoader(mApiLoader);
			}
			// The listener is added whether the loader was found or created, and onDestroy removes
			// it.
			mApiLoader.addListener(this);
		}
	}

	/**
	 * Binds one finished match per row: both names, both scores, the start time and a colored win,
	 * lose or draw bar on the participant's side.
	 */
	private class EventsListAdapter extends SimpleCursorAdapter {

		public EventsListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.events_list_item_fixtures, null);
			// Child views are cached as tags keyed by their own ids, so bindView can fetch them
			// without searching the hierarchy on every bind.
			view.setTag(R.id.home_indicator, view.findViewById(R.id.home_indicator));
			view.setTag(R.id.p1_name, view.findViewById(R.id.p1_name));
			view.setTag(R.id.p1_score, view.findViewById(R.id.p1_score));
			view.setTag(R.id.visitor_indicator, view.findViewById(R.id.visitor_indicator));
			view.setTag(R.id.p2_name, view.findViewById(R.id.p2_name));
			view.setTag(R.id.p2_score, view.findViewById(R.id.p2_score));
			view.setTag(R.id.start_date, view.findViewById(R.id.start_date));
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView start_date = (TextView) view.getTag(R.id.start_date);
			TextView p1_name = (TextView) view.getTag(R.id.p1_name);
			TextView p1_score = (TextView) view.getTag(R.id.p1_score);
			TextView p2_name = (TextView) view.getTag(R.id.p2_name);
			TextView p2_score = (TextView) view.getTag(R.id.p2_score);
			View home_indicator = (View) view.getTag(R.id.home_indicator);
			View visitor_indicator = (View) view.getTag(R.id.visitor_indicator);

			int result1 = 0;
			int result2 = 0;
			String r1 = cursor.getString(16);
			String r2 = cursor.getString(17);
			Resources r = mContext.getResources();

			// If either score fails to parse, including a null column, both results end up 0.
			// result2 is still 0 whenever a parse throws and result1 is reset, so the row then
			// shows the draw color.
			try {
				result1 = Integer.valueOf(r1);
				result2 = Integer.valueOf(r2);
			} catch (NumberFormatException nfe) {
				result1 = 0;
			}

			// A non-empty name at index 19 is preferred, otherwise index 18 is used; the second
			// side does the same with indices 26 and 25.
			if (!TextUtils.isEmpty(cursor.getString(19))) {
				p1_name.setText(cursor.getString(19));
			} else {
				p1_name.setText(cursor.getString(18));
			}
			p1_score.setText(r1);

			if (!TextUtils.isEmpty(cursor.getString(26))) {
				p2_name.setText(cursor.getString(26));
			} else {
				p2_name.setText(cursor.getString(25));
			}
			p2_score.setText(r2);
			start_date.setText(Helpers.datetimeFormat(R.string.date_format_extrashort, cursor.getInt(10)));

			// Both bars are cleared first because a recycled row view keeps the colors of the row
			// it showed before.
			home_indicator.setBackgroundColor(0);
			visitor_indicator.setBackgroundColor(0);
			// Example: participant 7 as pid1 with scores 3 and 1 gets the win color on the home
			// bar. As pid2 with the same scores, the visitor bar gets the lose color. If the
			// participant is on neither side, both bars stay clear.
			if (mParticipantId == cursor.getInt(11)) {
				if (result1 > result2) {
					home_indicator.setBackgroundColor(r.getColor(R.color.win_foreground));
				} else if (result1 < result2) {
					home_indicator.setBackgroundColor(r.getColor(R.color.lose_foreground));
				} else {
					home_indicator.setBackgroundColor(r.getColor(R.color.draw_foreground));
				}
			} else if (mParticipantId == cursor.getInt(12)) {
				if (result1 < result2) {
					visitor_indicator.setBackgroundColor(r.getColor(R.color.win_foreground));
				} else if (result1 > result2) {
					visitor_indicator.setBackgroundColor(r.getColor(R.color.lose_foreground));
				} else {
					visitor_indicator.setBackgroundColor(r.getColor(R.color.draw_foreground));
				}
			}
		}
	}
}
