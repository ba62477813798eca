/*
 * Lists one day's events in a sectioned list, reading rows from the local content provider through
 * a CursorLoader while an ApiLoader fetches newer data from the web. The day, the filter and the
 * source (a tournament or the user) come from the arguments or saved state in onCreate.
 * onActivityCreated must then build the adapter, create the ApiLoader and start loader 0, in that
 * order. Both loaders report into the shared LoadingHelper, and updateLoadingIndicators turns its
 * state into the action bar spinner and the list's visibility. On today's list a timer redraws the
 * rows every 30 seconds, and in dual-pane layouts the first row is handed to the host activity
 * after every load.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.CustomSherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaException;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.adapter.EventListSectionsAdapter;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.Events;
import com.privania.android.api.entities.TournamentEvents;
import com.privania.android.api.entities.UserEvents;
import com.privania.android.api.network.Request;
import com.privania.android.ui.EventsBaseByDateActivity;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.util.LoadingHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the events of one day, either for a tournament or for the user.
 */
public class EventsListByDateFragment extends CustomSherlockListFragment implements ApiLoaderListener, LoaderManager.LoaderCallbacks<Cursor>, IReloadFramgentData {

    /**
     * Shared per resource id through the application's ApiLoader manager. It is set up in
     * createApiLoader and detached in onDestroy.
     */
    private ApiLoader mApiLoader;

    public final static String PRIVANIA_TOURNAMENT_ID = "sp_tid";
    public final static String EVENT_FILTER = "event_filter";
    public final static String TOURNAMENT_EVENTS = "tournament_events";
    public final static String TOURNAMENT_STAGE_ID = "tournament_stageFK";
    public final static String EVENTS_BY_DATE = "eventsByDate";
    public final static String TIMEZONE_OFFSET = "tzOffset";
    public static final String TODAY = "today";

    public static final int FILTER_ID_ALL = 0;
    public static final int FILTER_ID_LIVE = FILTER_ID_ALL + 1;
    public static final int FILTER_ID_IMPORTANT = FILTER_ID_LIVE + 1;

    public final static String STATUS_TYPE = "status_type";

    public final static String STATUS_TYPE_INPROGRESS = "inprogress";
    public final static String STATUS_TYPE_FINISHED = "finished";
    public final static String STATUS_TYPE_NOTSTARTED = "notstarted";
    protected int mTimezoneOffset;

    public static final String SELECTED_EVENT_INDEX = "selectedEventIndex";

    private CursorAdapter mCursorAdapter;

    // if set true will show data from tournament else user
    private boolean mTournamentEvents = false;
    private int mPrivaniaTournamentId = -1;
    private int mTournamentStageId = -1;

    private final LoadingHelper mLoading = new LoadingHelper();

    private Activity mHostActivity;

    private boolean mIsToday = false;
    /**
     * Only kept when no bundle reaches onCreate; a bundle without EVENT_FILTER yields
     * FILTER_ID_ALL instead, and onCreate also drops LIVE for days other than today.
     */
    private int mFilter = FILTER_ID_LIVE;
    protected String mDate;

    public static final long LIVE_TIMER_PERIOD = 30000;

    private Timer liveTimer;
    
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. Sending through it defers onEventSelected until after onLoadFinished has
	 * returned. An empty message carries an empty data bundle.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
                ((EventsBaseByDateActivity) mHostActivity).onEventSelected(msg.getData(), true);
			} catch (Exception e) {
			}
		};
	};

    @Override
    public void onApiLoaderStatusChange(ApiLoader apiLoader, Status status) {

        // Any status other than LOADING, including ERROR, marks the web load as finished and
        // records whether it changed the database.
        if (status == Status.LOADING) {
            mLoading.setStatus(4);
        } else {
            mLoading.setWebFinished(apiLoader.isDatabaseModified());
        }
        updateLoadingIndicators();

        if (status == Status.ERROR) {
            Exception e = apiLoader.getException();
            if (e instanceof PrivaniaException && ((PrivaniaException) e).isUserFriendlyMessage()) {
                Toast.makeText(mHostActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Log.e("ApiLoader", "eventslistbydate " + mDate + " failed", e);
            }
        }
    }

    @Override
    public void reloadFragment() {
        // Does nothing until createApiLoader has run, or when the host reports no network.
        if (mApiLoader != null && ((EventsBaseByDateActivity) mHostActivity).isNetworkConnected(true)) {
            mApiLoader.forceReload();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Returns null when mDate does not parse as yyyy-MM-dd. The argument array has a third
        // slot only for the live filter, which binds the status.
        CursorLoader loader = null;
        String[] subarargs;
        if (mFilter == FILTER_ID_LIVE) {
            subarargs = new String[3];
        } else {
            subarargs = new String[2];
        }
        Date date;
        try {
            String dtStart = mDate;
            // Uses the default time zone, so start is the device's local midnight of mDate.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            date = format.parse(dtStart);

            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long start = c.getTimeInMillis();
            // Seconds rather than milliseconds, because the query compares these values with
            // start_ts.
            subarargs[0] = String.valueOf(start / 1000);

            c.add(Calendar.DATE, 1);// +1 day for last day
            c.add(Calendar.MINUTE, -1);// -1min because we not take next day first minute
            long end = c.getTimeInMillis();
            // On a 24-hour day starting at S seconds, end is S + 86400 - 60 = S + 86340, so the
            // inclusive bound stops at 23:59:00.
            subarargs[1] = String.valueOf(end / 1000);

            String selection;
            if (mFilter == FILTER_ID_LIVE) {
                selection = " (start_ts>=? AND start_ts<=?)  AND (status_type=?)";
                subarargs[2] = EventsListByDateFragment.STATUS_TYPE_INPROGRESS;
            } else {
                selection = " (start_ts>=? AND start_ts<=?) ";

            }

            String order = "tournament_name, country_name ASC, start_ts";
            UserEvents uE = new UserEvents();
            String userId="";
            userId= String.valueOf(PrivaniaSession.getInstance().getUserId());

            // tournament events
            if (mTournamentEvents) {
                TournamentEvents tE = new TournamentEvents();
                // The false flag builds the local query URI; createApiLoader passes true for the
                // same day to build the web request.
                loader = new CursorLoader(mHostActivity, tE.buildEventsUriByDate(String.valueOf(mPrivaniaTournamentId), false, mDate), Events.EventsQuery.PROJECTION,
                        selection, subarargs, order);
            }
            // user events
            else {
                // The last flag is true only for the important filter; the live filter is applied
                // through the selection instead.
                loader = new CursorLoader(mHostActivity, uE.buildEventsUriByDate(userId, false, mDate, mFilter == FILTER_ID_IMPORTANT),
                        Events.EventsQuery.PROJECTION, selection, subarargs, order);

            }
            // Requeries triggered by provider change notifications happen at most every 2000 ms.
            loader.setUpdateThrottle(2000);

        } catch (ParseException e1) {
            loader = null;
        }

        return loader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mCursorAdapter != null) {
            // changeCursor closes the previous cursor while installing the new one.
            mCursorAdapter.changeCursor(data);
        }

        if (mLoading.hasStatus(2) && (data == null || data.getCount() <= 0)) {
            // reset emtpy, in case lost last result
            mLoading.clearStatus(32);
        }
        // update db status
        mLoading.setDatabaseFinished(data != null && data.getCount() > 0);
        // The empty-result reset above must run before setDatabaseFinished so that the indicators
        // reflect the current row count.
        updateLoadingIndicators();

        if (data == null || data.getCount() <= 0) {
            _setEmptyText();
            getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }

        // Runs the web call only while mLoading says none has started, and never from the live
        // filter.
        if (!mLoading.isWebStarted() && mApiLoader != null && mFilter != FILTER_ID_LIVE) {
            // Trigger web call to check for new data.
            Log.i("ApiLoader", "eventslistbydate " + mDate + " executing...");
            mApiLoader.execute();
        }
        
        // In two-pane layouts the detail pane is fed the first row, or an empty bundle when the
        // day has no events.
        if (getResources().getBoolean(R.bool.has_two_panes)) {
            // select first event if dual pane
            Message m = new Message();
            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                // moveToFirst is needed because the cursor's position may have been moved by the
                // adapter or by an earlier pass.
                Bundle eventDatas = EventsListByDateFragment.getEventDatasFromCurosr(data);
                m.setData(eventDatas);
            }
            handler.sendMessage(m);
        }
        

    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        if (mCursorAdapter != null) {
            // Drops the cursor the loader is about to release, so the adapter no longer reads from
            // it.
            mCursorAdapter.changeCursor(null);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle;
        // Saved state wins over the arguments, so a filter picked from the menu survives
        // recreation.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getArguments();
        }
        if (bundle != null) {
            mDate = bundle.getString(EventsListByDateFragment.EVENTS_BY_DATE);
            mTimezoneOffset = bundle.getInt(TIMEZONE_OFFSET);
            mIsToday = bundle.getBoolean(TODAY, false);
            mFilter = bundle.getInt(EVENT_FILTER, 0);
            mTournamentEvents = bundle.getBoolean(TOURNAMENT_EVENTS, false);
            mPrivaniaTournamentId = bundle.getInt(PRIVANIA_TOURNAMENT_ID, -1);
            mTournamentStageId = bundle.getInt(TOURNAMENT_STAGE_ID, -1);
        }

        // live filter is only available for today
        if (!mIsToday && mFilter == FILTER_ID_LIVE) {
            mFilter = FILTER_ID_ALL;
        }

        setHasOptionsMenu(true);
    }

    /**
     * Menu items 17 and 172 come from elsewhere; the live item 172 is enabled only on today's
     * list, the same rule onCreate applies.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // filter menu
        MenuItem item = menu.findItem(17);
        if (item != null) {
            item.setEnabled(true);
            item.setIcon(R.drawable.ab_ic_settings);
            // live filter item
            item = menu.findItem(172);
            if (item != null) {
                item.setEnabled(mIsToday);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
        case 171: // filter all
            mFilter = FILTER_ID_ALL;
            break;
        case 173: // filter important
            mFilter = FILTER_ID_IMPORTANT;
            break;
        case 172: // filter live
            mFilter = FILTER_ID_LIVE;
            break;

        default:
            return super.onOptionsItemSelected(item);
        }

        // Restarting loader 0 makes onCreateLoader rebuild the selection and URI for the new
        // mFilter.
        getLoaderManager().restartLoader(0, null, this);

        return handled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host is cast to EventsBaseByDateActivity and PrivaniaActivity throughout, so it must
        // be both. The reference is cleared in onDetach.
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
        _setEmptyText();

        ((PrivaniaActivity) mHostActivity).isDualPane();

        // The two flags passed to the adapter are always opposites: the tournament flag and its
        // negation.
        mCursorAdapter = new EventListSectionsAdapter(mHostActivity, null,
                mHostActivity, mTournamentEvents, !mTournamentEvents);

        setListAdapter(mCursorAdapter);

        ListView lv = getListView();
        lv.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());

        // single choice list
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Puts the LoadingHelper into its starting state before either loader can report.
        mLoading.setStatus(1);
        updateLoadingIndicators();

        // Must come before initLoader so that mApiLoader exists when onLoadFinished checks it.
        // Otherwise the first load would never start a web call.
        createApiLoader();

        getLoaderManager().initLoader(0, null, this);

    }

    /**
     * Picks one of four texts, tournament or user, each with a live variant. It is called again on
     * every empty load because the filter can change from the menu.
     */
    private final void _setEmptyText() {
        Resources r = mHostActivity.getResources();

        String nodataText = r.getString(R.string.nodata_events_nogames);
        if (mTournamentEvents) {
            if (mFilter == FILTER_ID_LIVE) {
                nodataText = r.getString(R.string.nodata_events_nogames_live);
            }
        } else {
            nodataText = r.getString(R.string.nodata_myevents_nogames);
            if (mFilter == FILTER_ID_LIVE) {
                nodataText = r.getString(R.string.nodata_myevents_nogames_live);
            }
        }

        setEmptyText(nodataText);
    }

    @Override
    public void onResume() {
        super.onResume();

        // if user events we should check for dirty events
        if (!mTournamentEvents && PrivaniaPreferences.getBoolean(mHostActivity, "reload_user_events", false)) {
            // The flag is cleared before reloading, so one request to reload causes exactly one
            // reload.
            PrivaniaPreferences.setBoolean(mHostActivity, "reload_user_events", false);
            reloadFragment();
        }

        // Started only for today and stopped under the same condition in onPause, so each resume
        // creates exactly one timer.
        if (mIsToday) {
            // start live timer
            startLiveTimer();
        }
    }

    public void onPause() {
        super.onPause();

        if (mIsToday) {
            // stop live timer
            stopLiveTimer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes every key that onCreate reads back, including the filter and the today flag.
        outState.putString(EVENTS_BY_DATE, mDate);
        outState.putInt(TIMEZONE_OFFSET, mTimezoneOffset);
        outState.putBoolean(EventsListByDateFragment.TOURNAMENT_EVENTS, mTournamentEvents);
        outState.putInt(PRIVANIA_TOURNAMENT_ID, mPrivaniaTournamentId);
        outState.putInt(EventsListByDateFragment.TOURNAMENT_STAGE_ID, mTournamentStageId);
        outState.putInt(EVENT_FILTER, mFilter);
        outState.putBoolean(TODAY, mIsToday);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Cursor c = mCursorAdapter.getCursor();
        if (c != null) {
            c.moveToPosition(((EventListSectionsAdapter) mCursorAdapter).getSectionForPosition(position));
            Bundle eventDatas = EventsListByDateFragment.getEventDatasFromCurosr(c);
            // Rows that have not started get event_profile_type 2 added. Unlike the handler, this
            // passes false to onEventSelected.
            if (eventDatas.containsKey(STATUS_TYPE) && eventDatas.getString(STATUS_TYPE).equalsIgnoreCase("notstarted")) {
                eventDatas.putInt("event_profile_type", 2);
            }

            ((EventsBaseByDateActivity) mHostActivity).onEventSelected(eventDatas, false);

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHostActivity = null;
    }

    @Override
    public void onDestroy() {
        // The loader outlives the fragment in the application's manager, so the listener is
        // removed to stop its callbacks reaching this fragment.
        if (mApiLoader != null) {
            mApiLoader.removeListener(this);
            mApiLoader = null;
        }
        super.onDestroy();
    }

    /**
     * Reads columns by position, so every index here must match the order of
     * Events.EventsQuery.PROJECTION. The cursor must already be on a row. Several keys equal this
     * class's constants, such as "sp_tid" and "status_type".
     */
    public static Bundle getEventDatasFromCurosr(Cursor c) {

        Bundle eventDatas = new Bundle();
        eventDatas.putInt("eid", c.getInt(1));
        eventDatas.putInt("tournament_stageFK", c.getInt(3));
        eventDatas.putString("tournament_name", c.getString(4));
        eventDatas.putString("country_name", c.getString(5));
        eventDatas.putString("country_icon", c.getString(6));

        eventDatas.putString("status_type", c.getString(7));
        eventDatas.putString("status_detail", c.getString(9));

        eventDatas.putInt("status_descFK", c.getInt(8));
        eventDatas.putInt("start_ts", c.getInt(10));
        eventDatas.putInt("pid1", c.getInt(11));
        eventDatas.putInt("pid2", c.getInt(12));

        eventDatas.putInt("prop_live", c.getInt(13));

        eventDatas.putInt("prop_h1started_ts", c.getInt(14));
        eventDatas.putInt("prop_h2started_ts", c.getInt(15));

        eventDatas.putString("res_p1_score", c.getString(16));
        eventDatas.putString("res_p2_score", c.getString(17));

        // short name, falling back to the full name
        String p1_name = c.getString(19);
        if (TextUtils.isEmpty(p1_name)) {
            p1_name = c.getString(18);
        }

        eventDatas.putString("p1_p_name", p1_name);

        // Same fallback for the second participant, using the short name at 26 and the full name
        // at 25.
        String p2_name = c.getString(26);
        if (TextUtils.isEmpty(p2_name)) {
            p2_name = c.getString(25);
        }

        eventDatas.putString("p2_p_name", p2_name);

        eventDatas.putInt("p1_follow", c.getInt(33));
        eventDatas.putInt("p2_follow", c.getInt(34));
        eventDatas.putInt("e_follow", c.getInt(35));
        eventDatas.putInt("sp_tid", c.getInt(38));

        return eventDatas;
    }

    private void updateLoadingIndicators() {


        // Both branches cast the host, so this must only run while the fragment is attached.
        if (mLoading.isActionBarLoading()) {
            // Show a progress spinner in the action bar
            ((EventsBaseByDateActivity) mHostActivity).refresh(true);
        } else {
            ((EventsBaseByDateActivity) mHostActivity).refresh(false);
        }

        if (mLoading.isListViewLoading() ) {
            setListShown(false);

        } else {
            setListShown(true);
        }
    }

    private final void createApiLoader() {
        // The id names one day's data. For example, tournament 12 gives "tournament_bydate_12_"
        // followed by mDate, and the user variant uses the session's user id.
        String resourceId = "";
        
        String userId="";
        userId= String.valueOf(PrivaniaSession.getInstance().getUserId());
        
        if (mTournamentEvents) {
            resourceId = "tournament_bydate_" + mPrivaniaTournamentId + "_" + mDate;

        } else {
            resourceId = "user_events_bydate_" + userId + "_" + mDate;
        }

        mApiLoader = Application.getApiLoaderManager().getApiLoader(resourceId);
        // A loader already registered under this id is reused as it is, keeping its own request.
        // Only a new loader gets the request built below.
        if (mApiLoader == null) {
            mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);

            mApiLoader.setId(resourceId);

            Request r;
            if (mTournamentEvents){
                TournamentEvents tE = new TournamentEvents();
                r = new Request(tE.buildEventsUriByDate(String.valueOf(mPrivaniaTournamentId), true, mDate),
                        TournamentEvents.getInstance());
            } else{
                UserEvents uE = new UserEvents();
                r = new Request(uE.buildEventsUriByDate(userId, true, mDate),
                        UserEvents.getInstance());
                // The timezone offset is sent only with the user-events request.
                r.setParam("tz", String.valueOf(mTimezoneOffset));
            }

            if (!mIsToday) {
                // days other than today are cached for an hour
                r.setMaxAge(3600);
            }
            mApiLoader.setRequest(r);
            Application.getApiLoaderManager().addApiLoader(mApiLoader);
        }
        // Added in both branches, so a reused loader also reports to this fragment.
        mApiLoader.addListener(this);
    }

    private final void startLiveTimer() {
        liveTimer = new Timer();
        // The first redraw comes after 30000 ms and then repeats every 30000 ms on the Timer's own
        // thread.
        liveTimer.schedule(new LiveTimerTask(), LIVE_TIMER_PERIOD, LIVE_TIMER_PERIOD);

    }

    private final void stopLiveTimer() {
        if (liveTimer != null) {
            liveTimer.cancel();
            // Cancel stops future runs and purge drops cancelled tasks; nulling the field lets the
            // next onResume create a new Timer.
            liveTimer.purge();
        }
        liveTimer = null;
    }

    // periodically redraws the list so live event data stays current
    class LiveTimerTask extends TimerTask {
        public void run() {

            // Adapter changes must happen on the UI thread, so the task moves the redraw there.
            // notifyDataSetChanged rebinds the rows without running a new query.
            mHostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mCursorAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
}
