/*
 * Names the event stats columns, which are also the JSON keys EventStatsTable reads, and defines a
 * projection that includes a computed sort key.
 */
package com.privania.android.b.a.events;

import android.provider.BaseColumns;

public interface StatsColumns {

    public static final String _ID = BaseColumns._ID;
    public static final String STAT_ID = "stat_id";
    public static final String EID = "eid";
    public static final String STAT_TYPE = "stat_type";
    public static final String PID1 = "pid1";
    public static final String VALUE1 = "value1";
    public static final String PID2 = "pid2";
    public static final String VALUE2 = "value2";
    public static final String ES_UT = "es_ut";
    /**
     * This is a SQL CASE expression, not a stored column. It ranks the seventeen known stat types
     * 1 to 17 and gives any other type 1000000, so ordering by stat_order lists unknown types
     * last; for example, possession comes before corner, which comes before an unlisted type.
     */
    public static final String STAT_ORDER = " CASE " +
            "   WHEN stat_type='possession' THEN 1 " +
            "   WHEN stat_type='goal' THEN 2 " +
            "   WHEN stat_type='shoton' THEN 3 " +
            "   WHEN stat_type='shotoff' THEN 4 " +
            "   WHEN stat_type='blocked_shots' THEN 5 " +
            "   WHEN stat_type='counter' THEN 6 " +
            "   WHEN stat_type='cross' THEN 7 " +
            "   WHEN stat_type='offside' THEN 8 " +
            "   WHEN stat_type='corner' THEN 9 " +
            "   WHEN stat_type='pass' THEN 10 " +
            "   WHEN stat_type='throwin' THEN 11 " +
            "   WHEN stat_type='goalkick' THEN 12 " +
            "   WHEN stat_type='foulcommit' THEN 13 " +
            "   WHEN stat_type='yellow_cards' THEN 14 " +
            "   WHEN stat_type='red_cards' THEN 15 " +
            "   WHEN stat_type='subst' THEN 16 " +
            "   WHEN stat_type='treatment' THEN 17 " +
            " ELSE 1000000 " +
            " END AS stat_order";
    /**
     * Putting STAT_ORDER in the projection adds the computed stat_order column to each result row,
     * and a sort order can then refer to it by name.
     */
    String[] projection = {
            _ID, STAT_ID, EID, STAT_TYPE, PID1, VALUE1, PID2, VALUE2, ES_UT, STAT_ORDER
    };
}
