/*
 * Shows a header for the selected event: two participants' names and scores, tournament, status,
 * follow toggles and a live clock. The event id comes from the host activity in onActivityCreated,
 * from saved state, or from a local broadcast. updateHeader stores the id, renders the bundle it
 * received and restarts loader 0, whose cursor for that id is turned into a bundle and rendered
 * again. eventLayout drops any bundle whose eid differs from mEventId, so results for an earlier
 * selection are ignored. While the status is "inprogress", a Timer refreshes the status text every
 * 30 seconds on the UI thread.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.privania.android.R;
import com.privania.android.api.entities.Events;
import com.privania.android.ui.phone.EventActivity;
import com.privania.android.ui.tablet.EventsByDateActivity;
import com.privania.android.util.Helpers;
import com.privania.android.util.LoadingHelper;
import com.privania.android.view.FollowButton;

import java.util.Timer;
import java.util.TimerTask;

public class EventHeaderFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Set in onAttach and cleared in onDetach; eventLayout and the timer task check it for null so
	 * they do nothing after detach.
	 */
	private Activity mHostActivity;
	
	private final LoadingHelper mLoading = new LoadingHelper();
	private SelectedEventChangedReceiver mSelectedEventChangedReceiver;
	/**
	 * Serializes calls to eventLayout coming from loader results and from updateHeader.
	 */
	private final Object mEventSelectLock = new Object();
	/**
	 * -1 means no event is selected; both the cursor query and the eid check in eventLayout use
	 * this value.
	 */
	private int mEventId = -1;
	/**
	 * Last bundle rendered; updateTimer reads it on each tick.
	 */
	private Bundle liveData;
	private Timer liveTimer;	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Events e = new Events();
		Uri uri = e.buildEventsUri("" + mEventId, false);
		// Queries the single event by id; only the first row is read, so the start_ts order only
		// matters if several rows come back.
		CursorLoader cursorLoader = new CursorLoader(mHostActivity, uri, Events.EventsQuery.PROJECTION, null, null, "start_ts ASC");
		// Content changes are delivered at most once every 2 seconds.
		cursorLoader.setUpdateThrottle(2 * DateUtils.SECOND_IN_MILLIS);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Tells the loading helper whether the database had any row for this event.
		mLoading.setDatabaseFinished(cursor != null && cursor.getCount() > 0);
		if (cursor != null && cursor.getCount() > 0) {
			
			Bundle data;
			cursor.moveToFirst();

			data = EventsListByDateFragment.getEventDatasFromCurosr(cursor);

			synchronized(mEventSelectLock) {
				eventLayout(data);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// The view does not exist yet during onCreate, so rendering does nothing here, but
			// mEventId and the loader are set from the saved eid.
			updateHeader(savedInstanceState);
		}
	
		mSelectedEventChangedReceiver = new SelectedEventChangedReceiver();
		// Local broadcasts with this action carry a new event's extras, which go through
		// updateHeader; the receiver is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(mHostActivity).registerReceiver(
					mSelectedEventChangedReceiver, new IntentFilter("com.privania.android.selectedEventChangedAction"));
	}
	
	private void updateHeader(Bundle data) {
		if (getActivity() != null) {
			// mEventId must be set before eventLayout runs, because eventLayout ignores bundles
			// whose eid differs from it; a bundle without eid gives -1.
			mEventId = data.getInt("eid", -1);
			// initLoader reuses an existing loader with the same id, so destroying it first forces
			// a new query built from the new mEventId.
			getLoaderManager().destroyLoader(0);

			synchronized(mEventSelectLock) {
				eventLayout(data);
			}

			getLoaderManager().initLoader(0, null, this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Two-pane configurations use a different header layout.
		boolean isDual = mHostActivity.getResources().getBoolean(R.bool.has_two_panes);
		return inflater.inflate(isDual ? R.layout.event_profile_header_table : R.layout.event_profile_header, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = new Bundle();
		int eventId;
		// Only these two host types supply a selection; any other host gives -1.
		if (mHostActivity instanceof EventsByDateActivity) {
			eventId = ((EventsByDateActivity) mHostActivity).getSelectedEventId();
		} else
		if (mHostActivity instanceof EventActivity) {
			eventId = ((EventActivity) mHostActivity).getSelectedEventId();
		} else {
			eventId = -1;
		}
		args.putInt("eid", eventId);
		updateHeader(args);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the same event after recreation.
		outState.putInt("eid", mEventId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLiveTimer();
		LocalBroadcastManager.getInstance(mHostActivity).unregisterReceiver(mSelectedEventChangedReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mHostActivity = null;
	}

	/**
	 * First tick after 30 seconds, then every 30 seconds; does nothing if a timer already exists.
	 */
	private final void startLiveTimer() {
		if (liveTimer == null) {
			liveTimer = new Timer();
			liveTimer.schedule(new LiveTimerTask(), 30000, 30000);
		}
	}

	private final void stopLiveTimer() {
		if (liveTimer != null) {
			liveTimer.cancel();
			// A cancelled Timer cannot be scheduled again, so the field is set to null and
			// startLiveTimer creates a new one.
			liveTimer.purge();
		}
		liveTimer = null;
	}

	/**
	 * Synchronized on the fragment itself, a different monitor from mEventSelectLock. Shows the
	 * short status in parentheses and keeps the timer running only while status_type is
	 * "inprogress"; any other status shows "-" and stops it.
	 */
	private final synchronized void updateTimer() {
		Bundle data = liveData;
		TextView timer = (TextView) getView().findViewById(R.id.event_header_score_divider);
			
		if (data != null && timer != null && "inprogress".equals(data.getString("status_type"))) {
			
			String t = Helpers.getShortEventStatus(data.getString("status_type"), data.getInt("status_descFK", 0), data.getInt("start_ts"), false,
					data.getInt("prop_h1started_ts"), data.getInt("prop_h2started_ts"));
			timer.setText("( " + t + " )");
			if (liveTimer == null) startLiveTimer();
		} else {
			timer.setText("-");
			stopLiveTimer();
		}
	}
	
	/**
	 * A bundle without eid fails the check, because the -2 default never equals -1 or a real id.
	 */
	private final void eventLayout(Bundle data) {
		// only apply data that belongs to the currently selected event
		if (mHostActivity == null || data == null
				|| !data.containsKey("eid") || data.getInt("eid", -2) != mEventId) {
			return;
		}

		View rootView = getView();

		if (rootView != null) {

			// The timer is stopped here and restarted by updateTimer only for an in-progress
			// event, so changing events never leaves two timers running.
			stopLiveTimer();
			liveData = data;
			updateTimer();
			
			mEventId = data.getInt("eid", -1);
			TextView p1_name = (TextView) rootView.findViewById(R.id.event_header_p1_name);
			TextView p2_name = (TextView) rootView.findViewById(R.id.event_header_p2_name);
			TextView p1_score = (TextView) rootView.findViewById(R.id.event_header_p1_score);
			TextView p2_score = (TextView) rootView.findViewById(R.id.event_header_p2_score);
			TextView e_tournament = (TextView) rootView.findViewById(R.id.event_header_tournament);
			TextView e_date = (TextView) rootView.findViewById(R.id.event_header_date);
			View score_divider = (View) rootView.findViewById(R.id.event_header_score_divider);
			TextView e_notstarted = (TextView) rootView.findViewById(R.id.event_notstarted);
			View nolive = rootView.findViewById(R.id.event_nolive);

			p1_name.setText(data.getString("p1_p_name"));
			p2_name.setText(data.getString("p2_p_name"));
			p1_score.setText(data.getString("res_p1_score"));
			p2_score.setText(data.getString("res_p2_score"));
			e_tournament.setText(data.getString("tournament_name"));
			e_date.setText(Helpers.getEventStatus(data.getString("status_type"), data.getInt("status_descFK"), data.getInt("start_ts")));
			

			FollowButton eventFollowing = (FollowButton) rootView.findViewById(R.id.btn_e_follow);
			// A value of 1 means followed; both the checked state and the default value are set to
			// match, and the button gets the id it refers to.
			if (data.getInt("e_follow") == 1) {
				eventFollowing.setChecked(true);
				eventFollowing.setDefaultValue(true);
			} else {
				eventFollowing.setChecked(false);
				eventFollowing.setDefaultValue(false);
			}
			eventFollowing.setMId(data.getInt("eid"));


			FollowButton p1Following = (FollowButton) rootView.findViewById(R.id.p1_following);
			if (data.getInt("p1_follow") == 1) {
				p1Following.setChecked(true);
				p1Following.setDefaultValue(true);
			} else {
				p1Following.setChecked(false);
				p1Following.setDefaultValue(false);
			}
			p1Following.setMId(data.getInt("pid1"));

			FollowButton p2Following = (FollowButton) rootView.findViewById(R.id.p2_following);
			if (data.getInt("p2_follow") == 1) {
				p2Following.setChecked(true);
				p2Following.setDefaultValue(true);
			} else {
				p2Following.setChecked(false);
				p2Following.setDefaultValue(false);
			}
			p2Following.setMId(data.getInt("pid2"));

			String status_type = data.getString("status_type");
			// Events that have not started show their start time instead of scores and the
			// divider; the comparison ignores case, and a null status is handled like a started
			// event.
			if (status_type != null && status_type.equalsIgnoreCase("notstarted")) {
				e_notstarted.setVisibility(View.VISIBLE);
				p1_score.setVisibility(View.GONE);
				p2_score.setVisibility(View.GONE);
				score_divider.setVisibility(View.GONE);
			} else {
				e_notstarted.setVisibility(View.GONE);
				p1_score.setVisibility(View.VISIBLE);
				p2_score.setVisibility(View.VISIBLE);
				score_divider.setVisibility(View.VISIBLE);
			}

			e_notstarted.setText(Helpers.datetimeFormat(Helpers.getUserTimeFormat(), data.getInt("start_ts")));

			// The no-live notice shows only when the status is non-null, not "finished", and
			// prop_live is present and not 1; a missing prop_live defaults to 1 and hides it.
			if (status_type != null && !status_type.equalsIgnoreCase("finished") && data.getInt("prop_live", 1) != 1) {
				nolive.setVisibility(View.VISIBLE);
			} else {
				nolive.setVisibility(View.GONE);
			}

		}
	}

	private class SelectedEventChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras may carry a different eid, which updateHeader takes as the new selection.
			updateHeader(intent.getExtras());
		}
	}

	class LiveTimerTask extends TimerTask {
		
        @Override
		public void run() {
			// Runs on the Timer's background thread, so view work is posted to the UI thread, and
			// nothing is posted after detach; exceptions from updateTimer, such as a null view,
			// are discarded.
			if (mHostActivity != null) {
				mHostActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							updateTimer();
						} catch (Exception e) { }
					}
				});
			}
       }
     }
}
