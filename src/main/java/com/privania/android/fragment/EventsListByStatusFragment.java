/*
 * Lists one team's events for a status group: finished events newest first, or in-progress and
 * not-started events oldest first. The team id and status come from the arguments or saved state.
 * onActivityCreated installs the adapter and starts cursor loader 0 on the local store, and the
 * first finished cursor load creates and runs an ApiLoader that refreshes that store from the web.
 * Both loaders feed a shared LoadingHelper, which updateLoadingIndicators turns into the action
 * bar spinner and the list's visibility.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.CustomSherlockListFragment;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.adapter.EventListSectionsAdapter;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.Events;
import com.privania.android.api.entities.Participants;
import com.privania.android.api.network.Request;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.TeamActivity;
import com.privania.android.util.LoadingHelper;

/**
 * Shows the events of a team, filtered by status.
 */
public class EventsListByStatusFragment extends CustomSherlockListFragment implements ApiLoaderListener,
		LoaderManager.LoaderCallbacks<Cursor>, IReloadFramgentData {

	private CursorAdapter mCursorAdapter;

	private Activity mHostActivity;
	private final LoadingHelper mLoading = new LoadingHelper();
	private ApiLoader mApiLoader;
	private String mStatusType;
	/**
	 * Becomes -1 when a bundle lacks "pid", and stays 0 when there is no bundle at all.
	 */
	private int mTeamId;

	@Override
	public void reloadFragment() {
		// Does nothing until the first cursor load has created mApiLoader, or while the host
		// reports no network.
		if (mApiLoader != null && ((TeamActivity) mHostActivity).isNetworkConnected(true)) {
			mApiLoader.forceReload();
		}
	}

	@Override
	public void onApiLoaderStatusChange(ApiLoader apiLoader, Status status) {

		// Any status other than LOADING marks the web load finished and records whether it changed
		// the database.
		if (status == Status.LOADING) {
			mLoading.setStatus(4);
		} else {
			mLoading.setWebFinished(apiLoader.isDatabaseModified());
		}

		updateLoadingIndicators();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection;
		String order = "";
		String[] subArgs;

		// Any status other than "finished" (compared ignoring case) falls into the upcoming
		// branch, for example team 7 and "finished" binds {"finished","7","7"}.
		if (mStatusType.equalsIgnoreCase(EventsListByDateFragment.STATUS_TYPE_FINISHED)) {

			selection = "status_type=? AND (pid1=? OR pid2=? )";
			subArgs = new String[] { EventsListByDateFragment.STATUS_TYPE_FINISHED, String.valueOf(mTeamId),
					String.valueOf(mTeamId) };
			order = "sort_date DESC, start_ts DESC";
		} else {
			selection = "(status_type=? OR status_type=? ) AND (pid1=? OR pid2=? )";
			subArgs = new String[] { EventsListByDateFragment.STATUS_TYPE_INPROGRESS,
					EventsListByDateFragment.STATUS_TYPE_NOTSTARTED, String.valueOf(mTeamId), String.valueOf(mTeamId) };
			order = "sort_date ASC, start_ts ASC";
		}

		// The local URI carries no team or status; both are applied only through the selection and
		// arguments.
		CursorLoader cursorLoader = new CursorLoader(mHostActivity, Participants.CONTENT_URI.buildUpon()
				.appendPath("events").appendPath("by-status").build(), Events.EventsQuery.PROJECTION, selection,
				subArgs, order);

		cursorLoader.setUpdateThrottle(2000);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (mCursorAdapter != null) {
			// swapCursor returns the old cursor without closing it, leaving that to the loader.
			mCursorAdapter.swapCursor(data);
		}
		if (mLoading.hasStatus(2) && (data == null || data.getCount() <= 0)) {
			// reset emtpy, in case lost last result
			mLoading.clearStatus(32);
		}
		// update db status
		mLoading.setDatabaseFinished(data != null && data.getCount() > 0);
		updateLoadingIndicators();

		// The ApiLoader is created lazily here, after the first cursor result. createApiLoader
		// does nothing once mApiLoader is set.
		if (!mLoading.isWebStarted()) {
			// Trigger web call to check for new data.
			createApiLoader();
			mApiLoader.execute();

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (mCursorAdapter != null) {
			mCursorAdapter.swapCursor(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle;
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		} else {
			bundle = getArguments();
		}
		if (bundle != null) {
			// "pid" is the same key onSaveInstanceState writes, so the team survives recreation.
			mTeamId = bundle.getInt("pid", -1);
			mStatusType = bundle.getString(EventsListByDateFragment.STATUS_TYPE);
		}

		// Makes mStatusType non-null, which onCreateLoader relies on when it calls
		// equalsIgnoreCase.
		if (mStatusType == null) {
			mStatusType = EventsListByDateFragment.STATUS_TYPE_FINISHED;
		}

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

		Resources r = mHostActivity.getResources();
		String nodataText = r.getString(R.string.nodata_events_nogames);
		setEmptyText(nodataText);

		mCursorAdapter = new EventListSectionsAdapter(mHostActivity, null,
				mHostActivity, false, false);

		((EventListSectionsAdapter) mCursorAdapter).setForceDate(true);
		setListAdapter(mCursorAdapter);

		ListView lv = getListView();
		lv.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());

		// single choice list
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Puts the LoadingHelper into its starting state before loader 0 can report.
		mLoading.setStatus(1);
		updateLoadingIndicators();

		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pid", mTeamId);
		outState.putString(EventsListByDateFragment.STATUS_TYPE, mStatusType);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public void onDetach() {

		super.onDetach();
		mHostActivity = null;
	}

	@Override
	public void onDestroy() {
		// The loader stays in the application's manager after this fragment is gone, so the
		// listener is removed first.
		if (mApiLoader != null) {
			mApiLoader.removeListener(this);
			mApiLoader = null;
		}

		super.onDestroy();

	}

	private final void createApiLoader() {
		if (mApiLoader == null) {
			Participants pT = new Participants();
			Events eT = new Events();
			String pid = String.valueOf(mTeamId);

			// The id is the request URI as text, so fragments for the same team and status share
			// one loader.
			String resourceId = pT.buildParticipantEventsByStatusUri(pid, mStatusType, true).toString();

			mApiLoader = Application.getApiLoaderManager().getApiLoader(resourceId);
			if (mApiLoader == null) {
				mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
				mApiLoader.setId(resourceId);

				// Only a newly created loader gets this request; a reused one keeps its own.
				Request r = new Request(pT.buildParticipantEventsByStatusUri(pid, mStatusType, true), eT);
				r.setMaxAge(43200);
				mApiLoader.setRequest(r);
				Application.getApiLoaderManager().addApiLoader(mApiLoader);

			}
			mApiLoader.addListener(this);
		}
	}

	private void updateLoadingIndicators() {

		// Casts the host to PrivaniaActivity, so this must only run while the fragment is attached.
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

}
