/*
 * Stores and presents match incidents. It builds content URIs for the v3_event_incidents table and
 * for one event's incidents, turns JSON incident records into queued insert operations, supplies
 * the CREATE TABLE statement and maps an incident type number to display text and an icon. When an
 * incident carries a player object, that object is passed with the same list to
 * PlayersContract.parsePlayer after the incident insert is queued. getIncidentText and
 * getIncidentIconRes cover the same fifteen type numbers, so a new type needs a case in both.
 */
package com.privania.android.b.a.events;

import android.content.ContentProviderOperation;
import android.content.res.Resources;
import android.net.Uri;

import com.privania.android.R;
import com.privania.android.database.tables.PlayersContract;
import com.privania.android.database.tables.BaseContract;
import com.privania.android.db.events.MatchEventsContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentTable extends BaseContract {

    public static Uri getIncidentsUri() {
        return getContentUri().buildUpon()
                .appendPath("incidents")
                .build();
    }

    /**
     * Gives <content uri>/incidents/<incidentID>.
     */
    public static Uri getIncidentUri(String incidentID) {
        return getIncidentsUri().buildUpon()
                .appendPath(incidentID)
                .build();
    }

    /**
     * Example: matchID "5" yields the event URI for "5" followed by /incidents.
     */
    public static Uri getIncidentsForMatchUri(String matchID) {
        return MatchEventsContract.liveEventUriById(matchID).buildUpon()
                .appendPath("incidents")
                .build();
    }

    /**
     * response must be non-null; optJSONObject turns non-object elements into null, and
     * addIncident skips them.
     */
    public static void addIncidents(JSONArray response, ArrayList<ContentProviderOperation> insertBatches) throws JSONException {
        int incidentsNumber = response.length();
        for (int i = 0; i < incidentsNumber; i++)
            addIncident(response.optJSONObject(i), insertBatches);
    }

    public static void addIncident(JSONObject incident, ArrayList<ContentProviderOperation> insertBatches) throws JSONException {
        if (insertBatches == null || incident == null)
            return;
        // The incident fields may be wrapped in an "incident" object; the player stays on the outer object
        JSONObject incidentData = incident;
        // Both checks are needed because has is true even when incident is JSON null. Only a
        // non-null optJSONObject result replaces the outer object, so a null or non-object wrapper
        // falls back to reading the fields from the top level.
        if (incident.has("incident"))
            if (incident.optJSONObject("incident") != null)
                incidentData = incident.optJSONObject("incident");
        // Each field is read with getString, so a missing key throws JSONException before anything
        // for this incident is queued; incidents queued from earlier array elements remain.
        insertBatches.add(ContentProviderOperation.newInsert(getIncidentsUri())
                .withValue(IncidentColumns.INCIDENT_ID, incidentData.getString(IncidentColumns.INCIDENT_ID))
                .withValue(IncidentColumns.EID, incidentData.getString(IncidentColumns.EID))
                .withValue(IncidentColumns.PID, incidentData.getString(IncidentColumns.PID))
                .withValue(IncidentColumns.PLAYER_FK, incidentData.getString(IncidentColumns.PLAYER_FK))
                .withValue(IncidentColumns.ELAPSED, incidentData.getString(IncidentColumns.ELAPSED))
                .withValue(IncidentColumns.IT_ID, incidentData.getString(IncidentColumns.IT_ID))
                .withValue(IncidentColumns.IT_SUBTYPE, incidentData.getString(IncidentColumns.IT_SUBTYPE))
                .withValue(IncidentColumns.I_UT, incidentData.getString(IncidentColumns.I_UT))
                .withValue(IncidentColumns.DEL, incidentData.getString(IncidentColumns.DEL))
                .build());
        // has is also true for a JSON null value, and getJSONObject then throws JSONException
        // after the incident insert has been queued, so player must be an object whenever it is
        // present.
        if (incident.has("player")) {
            JSONObject playerJSON = incident.getJSONObject("player");
            PlayersContract.parsePlayer(playerJSON, insertBatches);
        }
    }

    public static String createTableSql() {
        // The UNIQUE incident_id with ON CONFLICT REPLACE lets a reload of the same incident
        // replace its row, with a new _id, instead of failing. SQLite ignores declared sizes such
        // as INTEGER(10).
        return "CREATE TABLE v3_event_incidents ("
                + IncidentColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + IncidentColumns.INCIDENT_ID + " INTEGER(10) NOT NULL, "
                + IncidentColumns.EID + " INTEGER(10) DEFAULT 0, "
                + IncidentColumns.PID + " INTEGER(8) DEFAULT 0, "
                + IncidentColumns.PLAYER_FK + " INTEGER(8), "
                + IncidentColumns.ELAPSED + " INTEGER(4) DEFAULT 0, "
                + IncidentColumns.IT_ID + " INTEGER(4) DEFAULT 0, "
                + IncidentColumns.IT_SUBTYPE + " INTEGER(4) DEFAULT 0, "
                + IncidentColumns.I_UT + " INTEGER(10) DEFAULT 0, "
                + IncidentColumns.DEL + " TEXT(1) DEFAULT 0, "
                + "UNIQUE (" + IncidentColumns.INCIDENT_ID + ") ON CONFLICT REPLACE )";
    }

    /**
     * Looks up a localized string for the fifteen known types. Any other type returns apiText
     * unchanged, so type 99 with apiText "Var check" shows "Var check". Every case ends with
     * break, so the order of the cases does not matter.
     */
    public static String getIncidentText(int type, Resources resources, String apiText) {
        String result;
        switch (type) {
            case 7: {
                result = resources.getString(R.string.incident_goal_regular);
                break;
            }
            case 8: {
                result = resources.getString(R.string.incident_goal_penalty_scored);
                break;
            }
            case 9: {
                result = resources.getString(R.string.incident_goal_penalty_missed);
                break;
            }
            case 14: {
                result = resources.getString(R.string.incident_card_yellow);
                break;
            }
            case 15: {
                result = resources.getString(R.string.incident_card_yellow_second);
                break;
            }
            case 16: {
                result = resources.getString(R.string.incident_card_red);
                break;
            }
            case 20: {
                result = resources.getString(R.string.incident_subst_out);
                break;
            }
            case 32: {
                result = resources.getString(R.string.incident_subst_in);
                break;
            }
            case 10: {
                result = resources.getString(R.string.incident_goal_own);
                break;
            }
            case 12: {
                result = resources.getString(R.string.incident_goal_penalty_scored_shotout);
                break;
            }
            case 11: {
                result = resources.getString(R.string.incident_goal_penalty_missed_shotout);
                break;
            }
            case 18: {
                result = resources.getString(R.string.incident_goal_extratime);
                break;
            }
            case 28: {
                result = resources.getString(R.string.incident_goal_penalty_scored_extratime);
                break;
            }
            case 19: {
                result = resources.getString(R.string.incident_goal_penalty_missed_extratime);
                break;
            }
            case 34: {
                result = resources.getString(R.string.incident_assist);
                break;
            }
            default:
                result = apiText;
        }
        return result;
    }

    /**
     * Several types share an icon: 7 and 18 both give goal_regular, and 8, 12 and 28 give
     * goal_penalty. Only 20 and 32 depend on isHome, which picks the home or the visitor
     * substitution drawable. Any unlisted type gets the ab_ic_transparent drawable instead of
     * failing.
     */
    public static int getIncidentIconRes(int type, boolean isHome) {
        int result;
        switch (type) {
            case 7:
            case 18: {
                result = R.drawable.goal_regular;
                break;
            }
            case 8:
            case 12:
            case 28: {
                result = R.drawable.goal_penalty;
                break;
            }
            case 9:
            case 11:
            case 19: {
                result = R.drawable.goal_penalty_missed;
                break;
            }
            case 10: {
                result = R.drawable.goal_own;
                break;
            }
            case 14: {
                result = R.drawable.yellow_card;
                break;
            }
            case 15: {
                result = R.drawable.yellow_card_2;
                break;
            }
            case 16: {
                result = R.drawable.red_card;
                break;
            }
            case 20: {
                result = isHome ? R.drawable.subst_out_home : R.drawable.subst_out_visitor;
                break;
            }
            case 32: {
                result = isHome ? R.drawable.subst_in_home : R.drawable.subst_in_visitor;
                break;
            }
            case 34: {
                result = R.drawable.ic_assist;
                break;
            }
            default:
                result = R.drawable.ab_ic_transparent;
        }
        return result;
    }
}
