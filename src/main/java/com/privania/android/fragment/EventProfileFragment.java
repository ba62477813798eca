/*
 * Base fragment that shows one section of a selected event's profile, loading it first from a
 * local content provider and then refreshing it from the network. When the host activity is
 * created, or a local broadcast announces a new selection, updateEventProfile resets the shared
 * event fields and starts the default loader, which reads the event row into those fields. Once
 * that row arrives, the subclass's own loader starts. Its cursor is rendered by
 * generateContentView, and then the subclass's ApiLoader is created and executed. Loader callbacks
 * and ApiLoader status changes feed a LoadingHelper, and updateLoadingIndicators turns its state
 * into the action bar spinner and the progress views.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.privania.android.R;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.Events;
import com.privania.android.ui.EventsBaseByDateActivity;
import com.privania.android.ui.phone.EventActivity;
import com.privania.android.ui.tablet.EventsByDateActivity;
import com.privania.android.util.LoadingHelper;

public abstract class EventProfileFragment extends SherlockFragment implements
		ApiLoaderListener, LoaderManager.LoaderCallbacks<Cursor>, IReloadFramgentData {

	
	
	public static final String EVENT_PROFILE_TYPE = "event_profile_type";

	/**
	 * Section type codes: each subclass returns one from getEventProfileType, and
	 * getDefaultEventProfileType returns the incidents code.
	 */
	public static final int EVENT_PROFILE_TYPE_INCIDENTS = 0;
	public static final int EVENT_PROFILE_TYPE_LINEUP = 1;
	public static final int EVENT_PROFILE_TYPE_STANDINGS = 2;
	public static final int EVENT_PROFILE_TYPE_STATS = 3;
	public static final int EVENT_PROFILE_TYPE_TOPSCORERS = 4;
	public static final int EVENT_PROFILE_TYPE_FIXTURES = 5;
	public static final int EVENT_PROFILE_TYPE_VIDEOS = 6;
	
	/**
	 * Loader ids: onLoadFinished treats id 0 as the event row and every other id as section data,
	 * so subclass ids from getFragmentDataLoaderId must not be 0.
	 */
	public static final int LOADER_ID_DEFAULT = 0;
	public static final int LOADER_ID_INCIDENT = 1;
	public static final int LOADER_ID_LINEUP = 2;
	public static final int LOADER_ID_STANDING = 3;
	public static final int LOADER_ID_STATS = 4;
	public static final int LOADER_ID_TOPSCORERS = 5;
	public static final int LOADER_ID_VIDEO = 6;
	

	
	
	protected String mTournamentName;


	public static final String EVENT_PROFILE_NAME_INCIDENTS = "incidents";
	public static final String EVENT_PROFILE_NAME_LINEUP = "lineup";
	public static final String EVENT_PROFILE_NAME_STANDINGS = "standings";
	public static final String EVENT_PROFILE_NAME_STATS = "stats";
	public static final String EVENT_PROFILE_NAME_TOPSCORERS = "topscorers";
	public static final String EVENT_PROFILE_NAME_FIXTURES = "fixtures";
	public static final String EVENT_PROFILE_NAME_VIDEOS = "videos";
	public static final String EVENT_PROFILE_NAME_ACTIVITIES = "activities";
	public static final String EVENT_PROFILE_NAME_BETS = "bets";

	public static final String SELECTED_EVENT_CHANGED_ACTION = "selectedEventChangedAction";



	protected Activity mHostActivity;

	protected final LoadingHelper mLoading = new LoadingHelper();
	private SelectedEventChangedReceiver mSelectedEventChangedReceiver;

	/**
	 * Guards mEventId between onCreateLoader, which builds the event query from it, and
	 * onLoadFinished, which checks each returned row against it.
	 */
	private final Object mEventSelectLock = new Object();

	protected ApiLoader mApiLoader;

	// COMMON DATA
	protected int mEventId = -1;
	/**
	 * Together with mEventId, these fields are filled from the event row in onLoadFinished and
	 * reset by updateEventProfile; -1, 0, "unknown" and empty strings mean not yet loaded, which
	 * isDataMissing checks for.
	 */
	protected int mEFollow = 0;
	protected int mTournamentId = -1;
	protected int mStatusDesc = 0;
	protected String mStatusType = "unknown";
	protected int mStartTs = 0;
	protected int mLive = 0;

	protected String mP1Name = "";
	protected String mP2Name = "";

	protected int mPid1 = -1;
	protected int mPid2 = -1;

	protected int mPFollow1 = 0;
	protected int mPFollow2 = 0;

	protected String mResP1 = "";
	protected String mResP2 = "";

	public abstract int getEventProfileType();
	
	public abstract void generateContentView(Cursor cursor,ViewGroup contentView);
	
	protected abstract int getFragmentDataLoaderId();
	

	public static int getDefaultEventProfileType(){
		return EVENT_PROFILE_TYPE_INCIDENTS;
	}
	
	/**
	 * Returns the identifier for this fragment when sending analytics.
	 *
	 * @return The analytics identifier for this fragment.
	 */
	abstract String getAnalyticsTrackerId();
	

	/**
	 * LOADING sets status code 4; any other status marks the web load finished and passes on
	 * whether the loader changed the database. The indicators are refreshed in both cases.
	 */
	@Override
	public void onApiLoaderStatusChange(ApiLoader loader,ApiLoaderListener.Status newStatus) {
		if (newStatus == Status.LOADING) {
			mLoading.setStatus(4);
		} else {
			mLoading.setWebFinished(loader.isDatabaseModified());
		}

		updateLoadingIndicators();
	}


	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Id 0 delivers the event row; any other id delivers the subclass's section data.
		if (loader.getId() == LOADER_ID_DEFAULT) {

			if (data != null && data.getCount() > 0) {
				data.moveToFirst();

				// Use a lock because updateEventProfile() might be called right before
				// this callback is fired. If that happens, the data will not be correct
				// for the new event id.
				synchronized (mEventSelectLock) {
					// Event id in the cursor may not match the event id requested because
					// of the synchronization while loading different events. Make sure
					// we have the correct id.
					
					
					if (data.getInt(1) != mEventId) {
						// A row for an earlier event can arrive after a new selection has changed
						// mEventId. It is dropped, and the fields keep their reset values until
						// the matching row loads.
						return;
					}
					
					
					mEventId = data.getInt(1);
					mEFollow = data.getInt(35);
					mTournamentId = data.getInt(3);
					mTournamentName = data.getString(4);
					
					mStatusDesc = data.getInt(8);
					mStatusType = data.getString(7);
					mStartTs = data.getInt(10);
					mLive = data.getInt(13);
					
					mP1Name = data.getString(19);
					
					// Falls back to column 18 when column 19 is null or empty; the second
					// participant does the same with columns 26 and 25.
					if(TextUtils.isEmpty(mP1Name)){
						mP1Name = data.getString(18);	
					}
					
					mP2Name = data.getString(26);
					
					if(TextUtils.isEmpty(mP2Name)){
						mP2Name = data.getString(25);	
					}
					
					
					mPid1 = data.getInt(11);
					mPid2 = data.getInt(12);
					mPFollow1 = data.getInt(33);
					mPFollow2 = data.getInt(34);
					
					mResP1 = data.getString(16);
					
					mResP2 = data.getString(17);
				}
				
				// Starts the section loader only after the event fields are set, because the shown
				// subclasses build their query from mEventId and their API request from
				// mStatusType.
				getLoaderManager().initLoader(getFragmentDataLoaderId(), null,
						this);
			}
			
		} else{
		
			// getView() is null when there is no view; the views are then left alone, but the
			// loading state still advances.
			View contentView = getView();
			//sync views
			if(contentView != null){
				if(data != null && data.getCount() > 0 ){
					generateContentView(data,(ViewGroup) contentView.findViewById(R.id.event_profile_content_container));
					contentView.findViewById(R.id.evnetProfileEmptyContainer).setVisibility(View.GONE);
					contentView.findViewById(R.id.event_profile_content_container).setVisibility(View.VISIBLE);	
				}else{
					contentView.findViewById(R.id.evnetProfileEmptyContainer).setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.event_profile_content_container).setVisibility(View.GONE);	
				}
			}
			
			// A null or empty cursor counts as no local data. The API load is executed unless
			// mLoading reports the web load already started, so repeated cursor deliveries do not
			// execute it again.
			mLoading.setDatabaseFinished((data != null  && data.getCount() > 0 ));
			createApiLoader();
			if (!mLoading.isWebStarted() && mApiLoader != null) {
				mApiLoader.execute();
			}

			updateLoadingIndicators();
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		//ignore
	}

	/**
	 * Builds only the event-row loader; subclasses handle their own id and pass the rest here, and
	 * any other id yields null. setUpdateThrottle(2000) limits content-change reloads to one per
	 * 2000 ms.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		if (id == LOADER_ID_DEFAULT) {
			synchronized (mEventSelectLock) {
				Events e = new Events();
				loader = new CursorLoader(mHostActivity,
						e.buildEventsUri(String.valueOf(mEventId), false),
						Events.EventsQuery.PROJECTION, null, null,
						"start_ts ASC");
				((CursorLoader) loader).setUpdateThrottle(2000);
			}
		}

		return loader;
	}

	/**
	 * Forces a network reload. If the host is one of the two activity types, it reloads only when
	 * that activity reports a connection; without an ApiLoader nothing happens.
	 */
	@Override
	public void reloadFragment() {

		if (mApiLoader != null) {
			
			if(mHostActivity instanceof EventActivity){
				if(((EventActivity)mHostActivity).isNetworkConnected(true)){
					mApiLoader.forceReload();
				}
				
			}else if(mHostActivity instanceof EventsBaseByDateActivity){
				if(((EventsBaseByDateActivity)mHostActivity).isNetworkConnected(true)){
					mApiLoader.forceReload();
				}
			}else{
				mApiLoader.forceReload();	
			}
			
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered in onCreate and unregistered in onDestroy, so selection broadcasts arrive for
		// the fragment's whole life, even while it has no view.
		mSelectedEventChangedReceiver = new SelectedEventChangedReceiver();

		LocalBroadcastManager.getInstance(mHostActivity).registerReceiver(
				mSelectedEventChangedReceiver,
				new IntentFilter("com.privania.android.selectedEventChangedAction"));
	}

	private class SelectedEventChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras carry the new selection under "eid" and may contain "autoselection"; null
			// extras are ignored by updateEventProfile.
			updateEventProfile(intent.getExtras());
		}
	}

	/**
	 * Resets the event data and loaders for the event given in the arguments.
	 */
	private void updateEventProfile(Bundle args) {
		if (args != null) {
			// New event selected: reset fragment
			mEventId = args.getInt("eid", -1);
			
			// Every event field returns to its not-loaded value. Because mTournamentId becomes -1,
			// isDataMissing is true and initLoader below always goes through the event-row loader
			// first.
			mEFollow = 0;
			mTournamentId = -1;
			mTournamentName = "";
			
			mStatusDesc = 0;
			mStatusType = "unknown";
			mStartTs = 0;
			mLive = 0;

			mP1Name = "";
			mP2Name = "";

			mPid1 = -1;
			mPid2 = -1;

			mPFollow1 = 0;
			mPFollow2 = 0;

			mResP1 = "";
			mResP2 = "";
			
			// Detaches from the previous event's ApiLoader so its status no longer reaches this
			// fragment; createApiLoader obtains one for the new event later.
			if (mApiLoader != null) {
				mApiLoader.destroy();
				mApiLoader.removeListener(this);
				mApiLoader = null;
			}

			// Clears progress, sets status code 1 and shows it before any loader runs.
			mLoading.resetStatus();
			mLoading.setStatus(1);

			updateLoadingIndicators();

			// LoaderManager.initLoader reuses a loader already registered under the same id, along
			// with its old event query. Destroying both here makes initLoader build fresh ones for
			// the new event id. IllegalStateException is swallowed so the reset still completes.
			if (args.containsKey("autoselection")) {
				try {
					getLoaderManager().destroyLoader(getFragmentDataLoaderId());
				} catch (IllegalStateException e) {
					// Do nothing
				}
				try {
					getLoaderManager().destroyLoader(LOADER_ID_DEFAULT);
				} catch (IllegalStateException e) {
					// Do nothing
				}
			}
			initLoader();
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.event_profile_content, container, false);
		
		return contentView;
	}
	
	/**
	 * The initial selection comes from the host, and only the two activity types provide it; for
	 * any other host the id stays -1. mHostActivity was set earlier in onAttach.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = new Bundle();
		
		int eventId = -1;

		if (mHostActivity instanceof EventsByDateActivity) {
			eventId = ((EventsByDateActivity) mHostActivity).getSelectedEventId();
		} else if (mHostActivity instanceof EventActivity) {
			eventId = ((EventActivity) mHostActivity).getSelectedEventId();
		} else {
			Log.e("asdfasdf", "asdf", null);
		}
		
		args.putInt("eid", eventId);

		updateEventProfile(args);
	}

	protected abstract void createApiLoader();

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mHostActivity).unregisterReceiver(
				mSelectedEventChangedReceiver);

		// Unlike updateEventProfile, this does not call destroy() on the ApiLoader; it only stops
		// this fragment listening to it.
		if (mApiLoader != null) {
			mApiLoader.removeListener(this);
			mApiLoader = null;
		}

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After this, the instanceof checks in reloadFragment and updateLoadingIndicators are
		// false.
		mHostActivity = null;
	}


	/**
	 * True when any key value is unset: a tournament, event or participant id not above 0, or a
	 * status type of "unknown". Example: right after a reset mTournamentId is -1, so the result is
	 * true.
	 */
	protected final boolean isDataMissing() {
		return mTournamentId <= 0 || mEventId <= 0
				|| mStatusType.equalsIgnoreCase("unknown") || mPid1 <= 0
				|| mPid2 <= 0;
	}

	/**
	 * With complete event data it goes straight to the section loader; otherwise it loads the
	 * event row, which is skipped while the fragment is detached or being removed.
	 */
	protected void initLoader() {
		if (!isDataMissing()) {
			getLoaderManager().initLoader(getFragmentDataLoaderId(), null, this);
		} else if (!isDetached() && !isRemoving()) {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	

	/**
	 * Updates the action bar and content loading indicators.
	 */
	protected final void updateLoadingIndicators() {
		// Any exception is swallowed, so updating the indicators never breaks a loader or API
		// callback.
		try {

			if (mHostActivity instanceof EventActivity) {
				if (mLoading.isActionBarLoading()) {
					((EventActivity) mHostActivity).refresh(true);
				} else {
					((EventActivity) mHostActivity).refresh(false);
				}
			}

			if (mLoading.isListViewLoading()) {
				setListShown(false);
			} else {
				setListShown(true);
			}

		} catch (Exception e) {
			// Ignore failures while updating the indicators
		}
	}


	/**
	 * Has no effect.
	 * 
	 * @param text
	 */
	@Deprecated
	protected final void setEmptyText(String text) {
		// Do nothing
	}

	/**
	 * Swaps the progress container and the list container; does nothing without a view.
	 */
	protected void setListShown(boolean show) {
		View contentView = getView();
		
		try {
			if (contentView != null) {
				if (show) {
					contentView.findViewById(R.id.eventProfileProgressContainer).setVisibility(View.GONE);
					contentView.findViewById(R.id.eventProfileListContainer).setVisibility(View.VISIBLE);
				} else {
					contentView.findViewById(R.id.eventProfileProgressContainer).setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.eventProfileListContainer).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Ignore failures while toggling the views
		}
	}

}
