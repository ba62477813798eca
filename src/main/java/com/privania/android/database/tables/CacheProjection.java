/*
 * Column list for cache queries, in table order; the numbered positions are the cursor indexes.
 */
package com.privania.android.database.tables;

public interface CacheProjection {

    String[] PROJECTION = {
            "_id",          //0
            "hash",         //1
            "expiration",   //2
            "created",      //3
            "label",        //4
            "c_ut",         //5
    };
}
