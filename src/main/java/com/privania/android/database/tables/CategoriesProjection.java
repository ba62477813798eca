/*
 * Column list for category queries; positions 0 to 9 follow the table's column order and are the
 * cursor indexes.
 */
package com.privania.android.database.tables;

public interface CategoriesProjection {

    String[] PROJECTION = {
            "_id",          //0
            "object",       //1
            "object_id",    //2
            "object_name",  //3
            "object_code",  //4
            "object_order", //5
            "group_name",   //6
            "group_count",  //7
            "group_order",  //8
            "sync"          //9
    };
}
