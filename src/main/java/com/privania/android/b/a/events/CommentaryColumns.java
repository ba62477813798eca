/*
 * Names the commentary table's columns; each constant serves both as the SQL column name and as
 * the JSON key that CommentaryTable reads on insert.
 */
package com.privania.android.b.a.events;

import android.provider.BaseColumns;

public interface CommentaryColumns {

    public static final String _ID = BaseColumns._ID;
    public static final String COMMENTARY_ID = "commentary_id";
    public static final String TYPE = "type";
    public static final String EID = "eid";
    public static final String LANGUAGE = "language";
    public static final String TEXT = "text";
    public static final String ELAPSED = "elapsed";
    public static final String ELAPSED_PLUS = "elapsed_plus";
    public static final String SORT = "sort";
    public static final String C_UT = "c_ut";
    public static final String DEL = "del";
    /**
     * Fields in an interface are implicitly public static final; this array lists every column in
     * table order.
     */
    String[] projection = {
            _ID, COMMENTARY_ID, TYPE, EID, LANGUAGE, TEXT, ELAPSED, ELAPSED_PLUS, SORT, C_UT, DEL
    };
}
