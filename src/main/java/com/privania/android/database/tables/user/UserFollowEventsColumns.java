/*
 * Holds a SQL column projection for user-follow-event rows under the table alias ufe.
 */
package com.privania.android.database.tables.user;

public interface UserFollowEventsColumns {
    
    /**
     * Queries using this must alias their table as ufe; _id is renamed so results carry a plain
     * _id column.
     */
    String[] userFollowEventsProjection = {
        "ufe._id AS _id", "ufe.uid", "ufe.eid", "ufe.following_status", "ufe.checked_in", "ufe.liked",
        "ufe.ufe_ut", "ufe.sync",
    };
    
}
