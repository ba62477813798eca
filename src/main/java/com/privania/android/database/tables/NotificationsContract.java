/*
 * Supplies the notifications URIs and DDL and turns one notification JSON object into an insert
 * operation appended to the caller's list.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsContract extends BaseContract {

    public static Uri getNotificationsUri() {
        return getContentUri().buildUpon()
                .appendPath("notifications")
                .build();
    }

    /**
     * The numeric _id becomes the last path segment, so 42 gives notifications/42 under the
     * content root.
     */
    public static Uri getNotificationUriById(int _id) {
        return getNotificationsUri().buildUpon()
                .appendPath(String.valueOf(_id))
                .build();
    }

    public static void parseNotification(JSONObject object, ArrayList<ContentProviderOperation> ops) throws JSONException {
        if (ops != null && object != null) {

            // All seven fields must be present, or getString throws before anything is added;
            // status is set to "1" for every new row.
            ops.add(ContentProviderOperation.newInsert(NotificationsContract.getNotificationsUri())
                    .withValue("gcm_id", object.getString("gcm_id"))
                    .withValue("uid", object.getString("uid"))
                    .withValue("object", object.getString("object"))
                    .withValue("object_id", object.getString("object_id"))
                    .withValue("title", object.getString("title"))
                    .withValue("text", object.getString("text"))
                    .withValue("n_ut", object.getString("n_ut"))
                    .withValue("status", String.valueOf(1))
                    .build());
        }
    }

    /**
     * Uniqueness is on the (object, object_id) pair, not gcm_id, with REPLACE: a second
     * notification for the same object and id deletes the first, along with its status, and gets a
     * new _id.
     */
    public static String getCreateTableStatement() {
        return "CREATE TABLE "
                + "v3_notifications"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, "
                + "gcm_id INTEGER(10) DEFAULT 0, "
                + "uid INTEGER(10), "
                + "object TEXT(64), "
                + "object_id INTEGER(10) DEFAULT 0, "
                + "title TEXT(128), "
                + "text TEXT(255), "
                + "n_ut INTEGER(10) DEFAULT 0, "
                + "status INTEGER(1) DEFAULT 1, "
                + "UNIQUE (\"object\" ASC, \"object_id\" ASC) ON CONFLICT REPLACE"
                + " )";
    }
}
