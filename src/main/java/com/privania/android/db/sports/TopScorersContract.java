/*
 * Builds a team's top scorers API URI, which is the team URI plus "topscorers", on top of
 * TopScorerTable.
 */
package com.privania.android.db.sports;

import android.net.Uri;

import com.privania.android.database.tables.TeamsContract;
import com.privania.android.database.tables.TopScorerTable;

public class TopScorersContract extends TopScorerTable {
    public static Uri topScorersUri(int teamId) {
        return TeamsContract.getApiTeamUriById(String.valueOf(teamId)).buildUpon().appendPath("topscorers").build();
    }
}
