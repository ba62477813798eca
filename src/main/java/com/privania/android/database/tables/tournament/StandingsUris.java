/*
 * Builds the standings content URI for a tournament by appending a standings segment to the user
 * tournament URI for the numeric id.
 */
package com.privania.android.database.tables.tournament;

import android.net.Uri;

import com.privania.android.database.tables.StandingsContract;
import com.privania.android.database.tables.TournamentTable;

public class StandingsUris extends StandingsContract {
    
    public static Uri standingsUri(int tid) {
        return TournamentTable.getUserTournamentUri(String.valueOf(tid)).buildUpon()
                .appendPath("standings").build();
    }
    
}
