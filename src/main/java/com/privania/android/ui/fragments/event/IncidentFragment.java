/*
 * Lists the incidents of one event, newest first, from the incidents content URI, and refreshes
 * them with that event's incidents request. The event id selects the rows, sets the loader id and
 * builds the request URI, and the home pid is handed to the adapter. Downloaded JSON is converted
 * into provider operations and applied in one batch.
 */
package com.privania.android.ui.fragments.event;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapter.incident.IncidentCursorAdapter;
import com.privania.android.b.a.events.IncidentColumns;
import com.privania.android.b.a.events.IncidentTable;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.fragments.ObservableListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentFragment extends ObservableListFragment {

    private int eventId = 0;

    /**
     * Both pids are read in onCreate and saved again in onSaveInstanceState, but only homePid is
     * passed to the adapter.
     */
    private int homePid = -1;
    private int visitorPid = -1;

    @Override
    public boolean isScrollable() {
        return getActivity() instanceof EventActivityPhone;
    }

    @Override
    protected int getLayoutRes() {
        // Phone event screens get the event list layout, and other hosts keep the base layout.
        return isScrollable() ? R.layout.fragment_list_event : super.getLayoutRes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getIntPref("eid", 0);
        homePid = getIntPref("pid_1", -1);
        visitorPid = getIntPref("pid_2", -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("eid", eventId);
        outState.putInt("pid_1", homePid);
        outState.putInt("pid_2", visitorPid);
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
        // Each event gets its own loader, so event 4821 gets id 990004821.
        return 990000000 + eventId;
    }

    @Override
    protected Uri getDataUri() {
        return IncidentTable.getIncidentsUri();
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        // Rows are sorted by elapsed and then by incident_id, both descending. The latest incident
        // comes first, and when elapsed ties, the higher id is on top.
        final CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(), IncidentColumns.projection, getSelection(), getSelectionArgs(), " elapsed DESC, incident_id DESC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    @Override
    protected String getSelection() {
        return "eid=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // Fills the eid placeholder of getSelection. With the default eventId of 0, the selection
        // matches rows stored under eid 0.
        return new String[]{String.valueOf(eventId)};
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        // homePid is passed as the last constructor argument and is -1 when no value was found in
        // onCreate.
        return new IncidentCursorAdapter(getActivity(), R.layout.event_incident_list_item_v3, null, false, homePid);
    }

    @Override
    protected String getCacheLabel() {
        return "incident";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Event incidents";
    }

    @Override
    protected int getCacheTtl() {
        return 30;
    }

    @Override
    protected Uri getRequestUri() {
        return IncidentTable.getIncidentsForMatchUri(String.valueOf(eventId));

    }

    @Override
    protected String getJsonArrayKey() {
        return "incidents";
    }

    @Override
    protected void onDataReceived(JSONObject object) throws JSONException {
        final DbQuery q = new DbQuery(Privania.getResolver(), this);
        final ArrayList<ContentProviderOperation> sync = new ArrayList<ContentProviderOperation>();
        final JSONArray tournamentList = object.getJSONArray("incidents");
        IncidentTable.addIncidents(tournamentList, sync);
        // The operations are applied as one batch under token 900012, with this fragment passed to
        // DbQuery.
        q.applyBatch(900012, "com.privania.android", sync);
    }
}
