/*
 * Shows the statistics rows of one event as a list backed by a local content provider. The event
 * id is read in onCreate and saved again on state save. It drives the loader id, the local "eid=?"
 * query and the remote request URI. When the list base class hands back the parsed JSON response,
 * onDataReceived turns its "event_stats" array into batch operations. The cursor loader then picks
 * up the stored rows. The alternate list layout is used only when the host activity is
 * EventActivityPhone.
 */
package com.privania.android.ui.fragments.event;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.eventstat.EventStatAdapter;
import com.privania.android.b.a.events.EventStatsTable;
import com.privania.android.b.a.events.StatsColumns;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.fragments.ObservableListFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStatsFragment extends ObservableListFragment {

    private int eventId = 0;

    @Override
    public boolean isScrollable() {
        return (getActivity() instanceof EventActivityPhone);
    }

    @Override
    protected int getLayoutRes() {
        return isScrollable() ? R.layout.fragment_list_event : super.getLayoutRes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when no "eid" value is available, which then selects rows with eid 0.
        eventId = getIntPref("eid", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "eid" key that onCreate reads through getIntPref.
        outState.putInt("eid", eventId);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(),
                StatsColumns.projection, getSelection(), getSelectionArgs(), " stat_order ASC, stat_id ASC");
        // Content changes are redelivered at most once every 1000 ms, so a batch insert does not
        // cause a burst of reloads.
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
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
        // Each event gets its own loader id, for example eventId 42 gives 980042000? No: 980000000
        // + 42 = 980000042.
        return 980000000 + eventId;
    }

    @Override
    protected Uri getDataUri() {
        return EventStatsTable.getEventStatsUri();
    }

    @Override
    protected String getSelection() {
        return "eid=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(eventId)};
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new EventStatAdapter(getActivity(), R.layout.event_stats_list_item, null, false);
    }

    @Override
    protected String getCacheLabel() {
        return "event_stat";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Event statistics";
    }

    @Override
    protected Uri getRequestUri() {
        return EventStatsTable.getStatsUri(String.valueOf(eventId));
    }

    @Override
    protected int getCacheTtl() {
        return 300;
    }

    @Override
    protected String getJsonArrayKey() {
        return "event_stats";
    }

    @Override
    protected void onDataReceived(JSONObject json) throws JSONException {
        DbQuery dbQuery = new DbQuery(Privania.getAppContext(), this);
        final ArrayList opsAll = new ArrayList<>();
        EventStatsTable.addEventStats(json.getJSONArray("event_stats"), opsAll);
        // The array is read again by its literal key, which matches getJsonArrayKey. The ops list
        // is filled by addEventStats and then handed to DbQuery as one batch with token 900014.
        dbQuery.startBatch(900014, "com.privania.android", opsAll);
    }
}
