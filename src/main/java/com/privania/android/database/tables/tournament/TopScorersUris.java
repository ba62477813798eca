/*
 * Builds the top scorers content URI for a tournament by appending a topscorers segment to the
 * user tournament URI.
 */
package com.privania.android.database.tables.tournament;

import android.net.Uri;

import com.privania.android.database.tables.TopScorerTable;
import com.privania.android.database.tables.TournamentTable;

public class TopScorersUris extends TopScorerTable {

    public static Uri topScorersUri(int tid) {
        return TournamentTable.getUserTournamentUri(String.valueOf(tid)).buildUpon()
                .appendPath("topscorers").build();
    }

}
