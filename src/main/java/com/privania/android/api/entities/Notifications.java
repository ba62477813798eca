/*
 * Defines the local and API URIs, the cursor projection and the table SQL for notifications. Both
 * response handlers return false without reading the JSON, so this class stores nothing from API
 * responses. Callers use buildNotificationUri to pick the server or local form of an item URI, and
 * NotificationsQuery to read cursors.
 */
package com.privania.android.api.entities;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

public class Notifications extends Base implements Tables.NotificationsColumns, Request.PrivaniaAPIResponseHandler{

    public static final String TABLE_NAME = "notifications";
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Notifications.PATH_NOTIFICATIONS).build();
    /**
     * Points at the server endpoint rather than the local provider; buildNotificationUri chooses
     * it when fetch is true.
     */
    public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath(Notifications.PATH_NOTIFICATIONS).build();
    public static final String PATH_NOTIFICATIONS = "notifications";
    public static final String DEFAULT_SORT = "ts DESC";
    public static final String NOTIFICATION_OBJECT_EVENT = "EVENT";
    public static final String CURSOR_DIR = "notifications";
    public static final String CURSOR_ITEM = "notification";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/vnd.privania." + CURSOR_DIR;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/vnd.privania." + CURSOR_DIR; 
    private static Notifications sInstance;

    public static Uri buildNotificationUri(final int notificationId) {
        return buildNotificationUri(notificationId, false);
    }

    /**
     * Picks the base by fetch; for id 7, true gives API_URI/7 and false gives CONTENT_URI/7.
     */
    public static Uri buildNotificationUri(final int notificationId, boolean fetch){
        return fetch ? API_URI.buildUpon().appendPath(String.valueOf(notificationId)).build() :
           CONTENT_URI.buildUpon().appendPath(String.valueOf(notificationId)).build();
    }

    /**
     * Reads the second path segment, so the id is expected directly after the notifications
     * segment.
     */
    public static String getNotificationId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
    
    public static Notifications getInstance(){
        if (sInstance == null){
            sInstance = new Notifications();
        }
        return sInstance;
    }

    /**
     * sort_date is computed in the query: ts is read as Unix seconds, shifted to the device's
     * local time and formatted as an eight-digit year-month-day string, so rows from one local day
     * share a value for grouping.
     */
    public interface NotificationsQuery{
        public static final String[] PROJECTION = {
            "_id", 
            "uid",
            "object",
            "object_id",
            "target_activity",
            "title",
            "text",
            "ts",
            "event_count",
            "video_count",
            "strftime('%Y%m%d', datetime(ts, 'unixepoch','localtime')) AS sort_date",
            "extra_int1"
        };
        /**
         * These indexes match the positions in PROJECTION, including the computed sort_date at
         * index 10.
         */
        int _ID = 0;
        int UID = 1;
        int OBJECT = 2;
        int OBJECT_ID = 3;
        int TARGET_ACTIVITY = 4;
        int TITLE = 5;
        int TEXT = 6;
        int TS = 7;
        int EVENT_COUNT = 8;
        int VIDEO_COUNT = 9;
        int SORT_DATE = 10;
        int EXTRA_INT1 = 11;
    }


    @Override
    public boolean handleResponse(JsonObject json, Uri uri) {
        return false;
    }

    @Override
    public boolean handleResponse(JsonObject json, ApiLoader apiLoader) {
        return false;
    }

    /**
     * A row with the same object and object_id as a stored one replaces it, so each object keeps a
     * single notification, the latest inserted.
     */
    public static String getCreateTableSQL() {
        return "CREATE TABLE notifications ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER DEFAULT 0, object TEXT, object_id TEXT, target_activity TEXT, title TEXT, text TEXT, ts INTEGER, event_count INTEGER DEFAULT 0, video_count INTEGER DEFAULT 0, extra_int1 INTEGER DEFAULT 0, UNIQUE (\"object\" ASC, \"object_id\" ASC) ON CONFLICT REPLACE )";
    }
}
