/*
 * Column list for a join of cards (alias cl), players (pl) and teams (te); the query must use
 * those aliases, and readers rely on the numbered positions.
 */
package com.privania.android.database.tables;

public interface CardsJoinProjection {

    /**
     * pl.p_name and te.p_name, and likewise o_name and s_name, come back under the same column
     * names, so they must be read by position, for example 10 versus 26, not by name.
     */
    String[] JOIN_PROJECTION = {
            // Cards
            "cl._id", // 0
            "cl.id", // 1
            "cl.sp_tid", // 2
            "cl.ts_id", // 3
            "cl.pid", // 4
            "cl.player_id", // 5
            "cl.yellow_cards", // 6
            "cl.red_cards", // 7
            "cl.cl_ut", // 8
            "cl.sync", // 9
            // Players
            "pl.p_name", // 10
            "pl.o_name", // 11
            "pl.s_name", // 12
            "pl.gender", // 13
            "pl.type", // 14
            "pl.countryFK", // 15
            "pl.ratings_overall",       // 16
            "pl.ratings_last_5_games",  // 17
            "pl.height",                // 18
            "pl.weight",                // 19
            "pl.birth_date",            // 20
            "pl.image",                 // 21
            "pl.facebook",              // 22
            "pl.instagram",             // 23
            "pl.twitter",               // 24
            "pl.p_ut",                  // 25
            // Teams
            "te.p_name", // 26
            "te.o_name", // 27
            "te.s_name", // 28
    };
}
