/*
 * Column list for standings queries joined with teams: positions 0 to 17 come from the standings
 * table aliased st and 18 to 29 from the teams table aliased te, so the query must use those
 * aliases.
 */
package com.privania.android.database.tables;

public interface StandingsProjection {

    /**
     * The team block leaves out pid and next_gameday, so the only team key in the result is st.pid
     * at position 7.
     */
    String[] PROJECTION = {
            // standing
            "st._id", // 0
            "st.id",
            "st.sp_tid",
            "st.ts_id",
            "st.ts_name", // 4
            "st.filter",
            "st.last",
            "st.pid", // 7
            "st.points",
            "st.played",
            "st.wins",
            "st.draws", // 11
            "st.defeits",
            "st.goals_for",
            "st.goals_against",
            "st.st_ut",
            "st.sync", // 16
            "st.code", // 17

            // team
            "te.gender", // 18
            "te.countryFK",
            "te.p_name",
            "te.o_name",
            "te.s_name",
            "te.image_16", // 23
            "te.image_32",
            "te.image_70",
            "te.image_background",
            "te.color_code",
            "te.followers_count", // 28
            "te.te_ut" // 29
    };
}
