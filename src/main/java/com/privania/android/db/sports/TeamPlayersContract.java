/*
 * Supplies the SQL that creates the v3_teams_players table; other team helpers come from
 * TeamsContract.
 */
package com.privania.android.db.sports;

import com.privania.android.database.tables.TeamsContract;

public class TeamPlayersContract extends TeamsContract {

    /**
     * UNIQUE (id) ON CONFLICT REPLACE means a row with an existing id replaces the old one, while
     * pid must be set and player_id, tp_ut and sync default to 0.
     */
    public static String createTeamPlayersTableSql() {
        // language=SQL
        return "CREATE TABLE v3_teams_players (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id INTEGER(10) NOT NULL, pid INTEGER(8) NOT NULL, player_id INTEGER(8) DEFAULT 0, active TEXT(1), del TEXT(1), tp_ut INTEGER(10) DEFAULT 0, sync INTEGER(10) DEFAULT 0, UNIQUE (id) ON CONFLICT REPLACE )";
    }
}
