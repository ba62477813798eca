/*
 * Qualified column names for a joined top-scorer query, taken from three table aliases: ts, pl and
 * te. A query given this array must define all three aliases. The pl and te entries share the bare
 * names p_name, o_name and s_name and differ only by prefix.
 */
package com.privania.android.database.tables;

// allow a subset of columns to be used
public interface TopScorerProjection {

    /**
     * As an interface field this array is implicitly public, static and final. Final fixes only
     * the reference, so any code holding it can still change the entries.
     */
    String[] topScorerPlayerColumns = new String[]{
            "ts._id",
            "ts.id",
            "ts.sp_tid",
            "ts.pid",
            "ts.player_id",
            "ts.goals",
            "ts.penalties",
            "ts.penalties_missed",
            "ts.first_scorer",
            "ts.ts_ut",
            "ts.sync",
            "pl.p_name",
            "pl.o_name",
            "pl.s_name",
            "pl.type",
            "pl.gender",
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
            "pl.p_ut",
            "te.p_name",
            "te.o_name",
            "te.s_name",
    };
}
