/*
 * Builds the top scorers URI for one live event; the int eventId goes through String.valueOf, so 7
 * gives the event URI for "7" plus /topscorers.
 */
package com.privania.android.b.a.events;

import android.net.Uri;

import com.privania.android.database.tables.TopScorerTable;
import com.privania.android.db.events.MatchEventsContract;

public class TopScorersUris extends TopScorerTable {

    public static Uri getTopScorersUri(int eventId) {
        return MatchEventsContract.liveEventUriById(String.valueOf(eventId))
                .buildUpon()
                .appendPath("topscorers")
                .build();
    }
}
