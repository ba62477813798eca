/*
 * Lists the events of one tournament that have one status type. The tournament id and status are
 * read in onCreate and saved on state save. They choose the loader id, the remote request URI and
 * the sort direction. The local selection is built inside onCreateLoader rather than through
 * getSelection. The followed-events sync on stop runs only for not-started or in-progress lists.
 */
package com.privania.android.ui.fragments.eventlist;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.privania.android.R;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.events.DateHeaderView;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.database.tables.tournament.EventUris;

public class TournamentEventsFragment extends BaseEventsFragment {

    private int tournamentId = 0;
    private String statusType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is used when no "sp_tid" is available.
        tournamentId = getIntPref("sp_tid", -1);
        statusType = getStringPref("status_type", "finished");
    }

    @Override
    protected void syncEvents() {
        // Finished lists skip the sync; the base method still checks the "sync_ufe" setting for
        // the others.
        if ("notstarted".equalsIgnoreCase(statusType) || "inprogress".equalsIgnoreCase(statusType))
            super.syncEvents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sp_tid", tournamentId);
        outState.putString("status_type", statusType);
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new DateHeaderView(getActivity(),
                R.layout.events_list_item, null,
                R.layout.list_header_groupby,
                50, false);
    }

    @Override
    protected int getLoaderId() {
        // Separate id ranges per status, for example tournament 7 gives 310000007 when finished
        // and 320000007 otherwise.
        int baseId = "finished".equalsIgnoreCase(statusType) ? 310000000 : 320000000;
        return baseId + tournamentId;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The selection and its arguments are built here, so getSelection and getSelectionArgs
        // play no part in this loader.
        String selection = "e.sp_tid=? AND status_type=? ";
        String[] selectArgs = new String[]{String.valueOf(tournamentId), statusType};
        // Finished events are shown newest first, others soonest first, with eid breaking ties.
        String sortOrder = "finished".equalsIgnoreCase(statusType) ? "start_ts DESC, e.eid" : "start_ts ASC, e.eid";
        CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(),
                MatchEventsProjection.eventProjection, selection, selectArgs, sortOrder);
        cursorLoader.setUpdateThrottle(750);
        return cursorLoader;
    }

    @Override
    protected String getCacheLabel() {
        return "events";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Events by tournament";
    }

    @Override
    protected Uri getRequestUri() {
        return EventUris.eventsUriByStatus(tournamentId, statusType);
    }

}
