/*
 * Lists the columns for reading today's events from alias e, adding a derived local-day sort_date
 * and the following status from a table joined as ufe.
 */
package com.privania.android.db.events;

public interface TodayEventsProjection {

    /**
     * sort_date converts start_ts through local time to yyyymmdd, so lexical order equals day
     * order.
     */
    String[] todayEventProjection = {
            // TODAY_EVENTS TABLE
            "e._id AS _id",
            "e.eid",
            "e.countryFK",
            "e.sp_tid",
            "e.tournament_name",
            "e.status_type",
            "e.status_descFK",
            "e.start_ts",
            "e.p1_name",
            "e.pid_1_score",
            "e.p2_name",
            "e.pid_2_score",
            "e.e_ut",
            // computed properties
            "strftime('%Y%m%d', datetime(start_ts, 'unixepoch','localtime')) AS sort_date",
            // FOLLOWINGS TABLE
            "ufe.following_status",
    };
}
