/*
 * Turns tournament team JSON into content provider insert operations and supplies the SQL that
 * creates the v3_tournament_teams link table. addTeams walks a JSON array and hands each object to
 * addTeam. addTeam queues a link row holding the tournament id, the team pid and a sync flag, but
 * only when sp_tid is positive. It then passes the same object to TeamsContract.parseTeam. The
 * caller owns the operations list, and every insert is appended to it in order.
 */
package com.privania.android.database.tables.tournament;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.privania.android.database.tables.TeamsContract;
import com.privania.android.database.tables.TournamentTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentTeamsTable extends TeamsContract {

	/**
	 * Link rows are inserted here, under getTournamentUri. sportTeamsUri appends the same teams
	 * segment to getUserTournamentUri instead.
	 */
	public static Uri teamsUri(String tid) {
		return TournamentTable.getTournamentUri(tid).buildUpon().appendPath("teams").build();
	}
	
    public static Uri sportTeamsUri(String sid) {
        return TournamentTable.getUserTournamentUri(sid).buildUpon().appendPath("teams").build();
    }
    
    /**
     * An element that is not an object comes back as null from optJSONObject, and addTeam skips
     * it. An empty array queues nothing.
     */
    public static void addTeams(JSONArray teams, ArrayList<ContentProviderOperation> operations) throws JSONException {
        int count = teams.length();
        for (int i = 0; i < count; i++) {
            addTeam(teams.optJSONObject(i), operations);
        }
    }
    
    public static void addTeam(JSONObject team, ArrayList<ContentProviderOperation> operations) throws JSONException {
        if (operations == null || team == null) return;
        // optInt returns 0 when sp_tid is missing or not numeric, so no link row is queued in that
        // case. For example, sp_tid "12" queues an insert to the teams URI of tournament 12, while
        // "0" or "abc" does not.
        if (team.has("sp_tid") && team.optInt("sp_tid", 0) > 0) { // Tournament id present, attach team to tournament
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(teamsUri(team.optString("sp_tid", "0")));
            builder.withValue("sp_tid", team.getString("sp_tid"));
            // getString throws JSONException if pid is missing. The exception leaves addTeam and
            // addTeams, and operations queued for earlier teams stay in the list.
            builder.withValue("pid", team.getString("pid"));
            builder.withValue("sync", 1);
            operations.add(builder.build());
        }
        // This runs whether or not a link row was queued, so a team without a tournament id is
        // still handed to parseTeam.
        TeamsContract.parseTeam(team, operations);
    }

    /**
     * SQLite accepts size suffixes such as INTEGER(8) but does not enforce them, because it uses
     * type affinity rather than fixed widths.
     */
    public static String createTableSql() {
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append("v3_tournament_teams");
        builder.append(" (");
        builder.append("_id");
        builder.append(" INTEGER PRIMARY KEY");
        builder.append(" AUTOINCREMENT");
        builder.append(" NOT NULL");
        builder.append(", ");
        builder.append("sp_tid");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(8);
        builder.append(")");
        builder.append(" NOT NULL");
        builder.append(", ");
        builder.append("pid");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(8);
        builder.append(")");
        builder.append(" NOT NULL");
        builder.append(", ");
        builder.append("sync");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(10);
        builder.append(")");
        builder.append(" DEFAULT 0");
        builder.append(", ");
        // Because of ON CONFLICT REPLACE, inserting the same (sp_tid, pid) pair again replaces the
        // old row instead of raising a constraint error. Each team therefore appears once per
        // tournament.
        builder.append("UNIQUE (");
        builder.append("sp_tid");
        builder.append(", ");
        builder.append("pid");
        builder.append(") ON CONFLICT REPLACE");
        builder.append(" )");
        return builder.toString();
    }

}
