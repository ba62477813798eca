/*
 * Names the lineup table's columns and the projection for lineup rows joined with player rows.
 * Each constant is also the JSON key LineupTable reads, and PLAYER_FK holds the name player_id.
 * The projection qualifies lineup columns with el and player columns with pl, so those aliases
 * must exist in the query, and it leaves out SYNC.
 */
package com.privania.android.b.a.events;

public interface LineupColumns {

    public static final String _ID = "_id";
    public static final String LINEUP_ID = "lineup_id";
    public static final String EID = "eid";
    public static final String PID = "pid";
    public static final String PLAYER_FK = "player_id";
    public static final String LINEUP_TYPE = "lineup_type";
    public static final String SHIRT_NUMBER = "shirt_number";
    public static final String POSITION = "position";
    public static final String EL_UT = "el_ut";
    public static final String SYNC = "sync";
    // Columns of the event lineups (el) joined with the players (pl)
    String[] projection = {
            "el." + _ID, "el." + LINEUP_ID, "el." + EID, "el." + PID,
            "el." + PLAYER_FK, "el." + LINEUP_TYPE, "el." + SHIRT_NUMBER,
            "el." + POSITION, "el." + EL_UT, "pl.p_name",
            "pl.o_name", "pl.s_name",
            "pl.gender", "pl.type",
            "pl.countryFK", "pl.ratings_overall",
            "pl.ratings_last_5_games", "pl.height",
            "pl.weight", "pl.birth_date",
            "pl.image", "pl.facebook",
            "pl.instagram", "pl.twitter",
            "pl.p_ut"
    };
}
