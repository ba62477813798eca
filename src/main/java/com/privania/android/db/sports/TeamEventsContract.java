/*
 * Builds API URIs for a team's events, optionally filtered by status, and inherits event parsing
 * and URI helpers from MatchEventsContract.
 */
package com.privania.android.db.sports;

import android.net.Uri;

import com.privania.android.database.tables.TeamsContract;
import com.privania.android.db.events.MatchEventsContract;

public class TeamEventsContract extends MatchEventsContract {
    public static Uri teamEventsUri(int teamId) {
        return TeamsContract.getApiTeamUriById(String.valueOf(teamId)).buildUpon().appendPath("events").build();
    }

    /**
     * Adds status as a query parameter, e.g. team 7 with "live" gives .../7/events?status=live.
     */
    public static Uri teamEventsByStatusUri(int teamId,  String status) {
        return teamEventsUri(teamId).buildUpon().appendQueryParameter("status", status).build();
    }
}
