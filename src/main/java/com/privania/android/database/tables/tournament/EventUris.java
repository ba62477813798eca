/*
 * Builds content URIs for a tournament's events under the user tournament URI, either for all
 * events or filtered by a status value.
 */
package com.privania.android.database.tables.tournament;

import android.net.Uri;

import com.privania.android.database.tables.TournamentTable;
import com.privania.android.db.events.MatchEventsContract;

public class EventUris extends MatchEventsContract {
    
    public static Uri eventsUri(int tid) {
        return TournamentTable.getUserTournamentUri(String.valueOf(tid)).buildUpon()
                .appendPath("events").build();
    }
    
    /**
     * The status goes in a query parameter on the same events path, so both URIs share one path
     * and differ only in the query.
     */
    public static Uri eventsUriByStatus(int tid, String status) {
        return eventsUri(tid).buildUpon().appendQueryParameter("status", status).build();
    }
    
}
