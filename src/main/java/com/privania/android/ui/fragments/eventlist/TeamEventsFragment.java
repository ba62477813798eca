/*
 * Lists the events of one team that have one status type, such as finished or upcoming. The team
 * id and status are read in onCreate and saved on state save. Together they pick the loader id,
 * the local query on either team slot, the sort direction and the remote request URI. The
 * followed-events sync on stop only runs for not-started or in-progress lists.
 */
package com.privania.android.ui.fragments.eventlist;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.privania.android.R;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.events.EventDateView;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.db.sports.TeamEventsContract;

public class TeamEventsFragment extends BaseEventsFragment {

    private int teamId = 0;
    private String statusType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is used when no "pid" is available, which then matches no team row.
        teamId = getIntPref("pid", -1);
        statusType = getStringPref("status_type", "finished");
    }

    @Override
    protected void syncEvents() {
        // Finished lists skip the sync; for other lists the base method still checks the
        // "sync_ufe" setting.
        if ("notstarted".equalsIgnoreCase(statusType) || "inprogress".equalsIgnoreCase(statusType))
            super.syncEvents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pid", teamId);
        outState.putString("status_type", statusType);
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new EventDateView(getActivity(),
                R.layout.events_list_item, null,
                R.layout.list_header_groupby,
                2);
    }

    @Override
    protected int getLoaderId() {
        // Finished and other lists get separate id ranges, for example team 15 gives 330000015
        // when finished and 340000015 otherwise.
        int baseId = "finished".equalsIgnoreCase(statusType) ? 330000000 : 340000000;
        return baseId + teamId;
    }

    @Override
    protected String getSelection() {
        // The team may be on either side of the event, so the same teamId is bound to both
        // placeholders, and then the status.
        return "(e.pid_1=? OR e.pid_2=?) AND status_type=? ";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(teamId), String.valueOf(teamId), (statusType)};
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Finished events are listed newest first and others soonest first. The eid breaks ties
        // between equal start times.
        String sortOrder = "finished".equalsIgnoreCase(statusType) ? "start_ts DESC, e.eid" : "start_ts ASC, e.eid";
        CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(),
                MatchEventsProjection.eventProjection, getSelection(), getSelectionArgs(), sortOrder);
        cursorLoader.setUpdateThrottle(750);
        return cursorLoader;
    }

    @Override
    protected String getCacheLabel() {
        return "events";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Events by team";
    }

    @Override
    protected Uri getRequestUri() {
        return TeamEventsContract.teamEventsByStatusUri(teamId, statusType);
    }

}
