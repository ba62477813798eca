/*
 * Column list for notification queries; position 9 adds sort_date, which reads n_ut as Unix
 * seconds and formats it as an eight-digit local year-month-day string, so rows from the same
 * local day share one value.
 */
package com.privania.android.database.tables;

public interface NotificationsProjection {

    String[] PROJECTION = {
            // Notifications
            "_id",       //0
            "gcm_id",    //1
            "uid",       //2
            "object",    //3
            "object_id", //4
            "title",     //5
            "text",      //6
            "n_ut",      //7
            "status",    //8

            "strftime('%Y%m%d', datetime(n_ut, 'unixepoch','localtime')) AS sort_date" // 9

    };
}
