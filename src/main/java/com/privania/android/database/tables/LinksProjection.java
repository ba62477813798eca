/*
 * Column list for link queries, with positions 0 to 6 as cursor indexes.
 */
package com.privania.android.database.tables;

public interface LinksProjection {

    String[] PROJECTION = {
        "_id", //0
        "link_type", //1
        "link_id", //2
        "link_title", //3
        "link_icon", //4
        "country", //5
        "priority" //6
    };
}
