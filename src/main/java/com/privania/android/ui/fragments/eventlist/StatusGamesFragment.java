/*
 * Lists today's events for a single status (finished, in progress or not started), read from the
 * local today-events table through a CursorLoader. onCreate fixes the status and the
 * local-midnight timestamp dayStart. Every later query, loader id and remote URI is derived from
 * those two values, so both must be set before the loader is created. Fetched responses are
 * written back into the same table in one batch, which the loader then picks up. Tapping a
 * tournament header broadcasts that tournament instead of opening an event.
 */
package com.privania.android.ui.fragments.eventlist;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.BaseListAdapter;
import com.privania.android.events.HeaderedEventView;
import com.privania.android.db.events.TodayEventsContract;
import com.privania.android.db.events.TodayEventsProjection;
import com.privania.android.db.DbQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusGamesFragment extends BaseEventsFragment {
    /**
     * The status this list shows. Most checks compare it case-insensitively, and any value that is
     * not recognised falls back to the not-started query.
     */
    private String statusType = null;

    /**
     * Local midnight in epoch seconds. It is computed once in onCreate and not updated afterwards.
     */
    private int dayStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read under the same "status_type" key that onSaveInstanceState writes. When nothing is
        // stored, the list shows finished events.
        statusType = getStringPref("status_type","finished");
        // Start of the current day, in seconds
        Calendar day = Calendar.getInstance(Locale.getDefault());
        day.set(Calendar.HOUR_OF_DAY,0);
        day.set(Calendar.MINUTE,0);
        day.set(Calendar.SECOND,0);
        day.set(Calendar.MILLISECOND,0);
        // The time fields are zeroed in the default time zone, so the window starts at local
        // midnight. Dividing by 1000 turns milliseconds into the seconds stored in start_ts.
        dayStart = (int)(day.getTimeInMillis()/1000);
    }

    @Override
    protected void syncEvents() {
        // Only events that have not started yet are synced here
        if ( "notstarted".equalsIgnoreCase(statusType)){
            // For finished and in-progress lists, this override returns without calling the base
            // sync at all.
            super.syncEvents();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("status_type",statusType);
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Adapter adapter = getAdapter();
        // Name of the tournament clicked
        if ( adapter instanceof BaseListAdapter && ((BaseListAdapter) adapter).isSectionHeader(position) ){
            Cursor cursor = getCursor();
            if ( cursor != null && !cursor.isClosed()) {
                Intent tourney = new Intent("la_tournament");
                tourney.putExtra("name",cursor.getString(4));
                tourney.putExtra("sp_tid",cursor.getInt(3));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(tourney);
            }
        }
        // Event clicked
        else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        int layout = R.layout.events_list_item_simple;
        // Every status except finished uses the layout with a follow control; the finished list
        // also hides the follow button on the view.
        if ( !"finished".equals(statusType))
            layout = R.layout.events_list_item_simple_follow;
        HeaderedEventView view = new HeaderedEventView(getActivity(),layout,null,R.layout.list_header_icon,3);
        if ( "finished".equalsIgnoreCase(statusType))
            view.hideFollowButton();
        return view;
    }

    @Override
    protected int getLoaderId() {
        int id;
        // Each status adds its own base to dayStart, so lists for different statuses never share a
        // loader, and a new day gives a new id. For example, an in-progress list gets 360000000 +
        // dayStart.
        if ( "finished".equalsIgnoreCase(statusType))
            id = 380000000 + dayStart;
        else if ( "inprogress".equalsIgnoreCase(statusType))
            id = 360000000 + dayStart;
        else if ( "notstarted".equalsIgnoreCase(statusType))
            id = 390000000 + dayStart;
        else
            id = 300000000 + dayStart;
        return id;
    }

    @Override
    protected Uri getDataUri() {
        return TodayEventsContract.todayEventsUri();
    }

    @Override
    protected String getSelection() {
        return "start_ts>=? AND start_ts<=? AND status_type=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        String[] args = new String[3];
        args[0] = String.valueOf(dayStart);
        // The window runs from dayStart to dayStart + 86399; with dayStart 1000, the bounds are
        // "1000" and "87399". Any status that is not recognised queries not-started rows.
        args[1] = String.valueOf(dayStart+(3600*24-1));
        if ( "finished".equalsIgnoreCase(statusType))
            args[2] = "finished";
        else if ( "inprogress".equalsIgnoreCase(statusType))
            args[2] = "inprogress";
        else
            args[2] = "notstarted";
        return args;
    }

    @Override
    public Loader onCreateLoader(int key, Bundle extra) {
        // Rows are ordered by country, then tournament name, then start time, with e.eid breaking
        // ties. The throttle allows at most one reload every two seconds while batches are
        // written.
        CursorLoader loader = new CursorLoader(getActivity(),getDataUri(), TodayEventsProjection.todayEventProjection, getSelection(),getSelectionArgs(), "countryFK ASC, tournament_name ASC, start_ts ASC, e.eid");
        loader.setUpdateThrottle(2000);
        return loader;
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Events, today";
    }

    @Override
    protected Uri getRequestUri() {
        // The remote request carries both the status and dayStart, matching the local query
        // window.
        return TodayEventsContract.todayEventsSinceUri(statusType,String.valueOf(dayStart));
    }

    @Override
    protected void onDataReceived(JSONObject response) throws JSONException {
        DbQuery query = new DbQuery(Privania.getContentResolver2(),this);
        ArrayList bulk_ops = new ArrayList<>();
        // Every entry of the "events" array becomes an operation, and all of them are applied as
        // one batch with token 900017 and this fragment passed to DbQuery.
        TodayEventsContract.addTodayEventOperations(response.getJSONArray("events"),bulk_ops);
        query.applyBatch(900017,"com.privania.android",bulk_ops);
    }

    @Override
    protected boolean isFilterEnabled() {
        // Only the in-progress list enables the filter. The base onCreate asks before statusType
        // is read, so the value comes from the same pref.
        return "inprogress".equalsIgnoreCase(getStringPref("status_type","finished"));
    }
}
