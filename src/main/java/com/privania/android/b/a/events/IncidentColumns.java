/*
 * Names the incident table's columns and the query projection for incidents joined with player
 * rows. The constants are also the JSON keys IncidentTable reads. The projection prefixes each
 * incident column with ei and adds player columns with pl, so it only resolves in a query that
 * gives the two tables those aliases, and DEL is not part of it.
 */
package com.privania.android.b.a.events;

public interface IncidentColumns {

    public static final String _ID = "_id";
    public static final String INCIDENT_ID = "incident_id";
    public static final String EID = "eid";
    public static final String PID = "pid";
    public static final String PLAYER_FK = "player_fk";
    public static final String ELAPSED = "elapsed";
    public static final String IT_ID = "it_id";
    public static final String IT_SUBTYPE = "it_subtype";
    public static final String I_UT = "i_ut";
    public static final String DEL = "del";
    // Columns of the incidents (ei) joined with the players (pl)
    String[] projection = {
            "ei." + _ID, "ei." + INCIDENT_ID,
            "ei." + EID, "ei." + PID,
            "ei." + PLAYER_FK, "ei." + ELAPSED,
            "ei." + IT_ID, "ei." + IT_SUBTYPE,
            "ei." + I_UT, "pl.p_name",
            "pl.o_name",
            "pl.s_name",
            "pl.gender",
            "pl.type",
            "pl.countryFK",
            "pl.ratings_overall",
            "pl.ratings_last_5_games",
            "pl.height",
            "pl.weight",
            "pl.birth_date",
            "pl.image",
            "pl.facebook",
            "pl.instagram",
            "pl.twitter",
            "pl.p_ut"
    };
}
