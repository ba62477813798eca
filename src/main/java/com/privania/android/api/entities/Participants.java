/*
 * Converts participant JSON into rows for the participants table and builds the server and local
 * URIs for a participant, its fixtures and its events by status. handleResponse(JsonObject,
 * ApiLoader) takes the "participants" array and passes it to saveParticipantsData, which
 * bulk-inserts through the app content resolver. Participants found inside event JSON go through
 * getContentValuesFromEvent and saveParticipantData instead. getSQLStatement and bindString give a
 * precompiled insert path with 12 positions that must stay in the same order.
 */
package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

public class Participants extends Base implements Tables.ParticipantsColumns, Request.PrivaniaAPIResponseHandler {

    /**
     * PATH_PARTICIPANTS is a compile-time constant, so it is inlined even though it is declared
     * after this line.
     */
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Participants.PATH_PARTICIPANTS).build();
    public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath(Participants.PATH_PARTICIPANTS).build();
    public static final String PATH_PARTICIPANTS = "participants";
    public static final String PATH_FIXTURES = "fixtures";
    public static final String PATH_EVENTS = "events";
    public static final String PATH_BYSTATUS = "by-status";
    public static final String TABLE_NAME = "participants";
    public static final String CURSOR_DIR = "participants";
    public static final String CURSOR_ITEM = "participant";
    public static final String TEAM_HV = "team_hv";
    public static final String CONTENT_TYPE 
        = "vnd.android.cursor.dir" + "/vnd.privania." + CURSOR_DIR;
    public static final String CONTENT_ITEM_TYPE 
        = "vnd.android.cursor.item" + "/vnd.privania." + CURSOR_DIR; 
    public static final int TEAM_HOME = 1;
    public static final int TEAM_VISITOR = 2;
    private static Participants sInstance;

    /**
     * Cursor column positions with _id at 0, so any projection used with them must list columns in
     * exactly this order.
     */
    public interface ParticipantsQuery{
        final public static int _ID = 0;
        final public static int PID = 1;
        final public static int P_NAME = 2;
        final public static int O_NAME = 3;
        final public static int S_NAME = 4;
        final public static int C_NAME = 5;
        final public static int GENDER = 6;
        final public static int COUNTRY_CODE = 7;
        final public static int TYPE = 8;
        final public static int LOGO = 9;
        final public static int IMG_16 = 10;
        final public static int IMG_32 = 11;
        final public static int IMG_70 = 12;
        final public static int FOLLOWING = 13;
    }

    /**
     * Both forms append the raw pid as one path segment; only the base differs.
     */
    public Uri buildParticipantUri(final String pid, boolean fetch) {
        return fetch ? API_URI.buildUpon().appendPath(pid).build() :
               CONTENT_URI.buildUpon().appendPath(pid).build();
    }

    /**
     * Gives the participant URI followed by the fixtures segment.
     */
    public Uri buildParticipantFixtureUri(final String pid, final String sp_tid, boolean fetch) {
        final Uri uri = buildParticipantUri(pid, fetch);
        return uri.buildUpon()
            .appendPath(PATH_FIXTURES)
            .build();
    }
 
    /**
     * For pid "5", status "S" and fetch true the result is API_URI/5/events/by-status/S.
     */
    public Uri buildParticipantEventsByStatusUri(final String pid, final String status, boolean fetch) {
        final Uri uri = buildParticipantUri(pid, fetch);
        return uri.buildUpon()
            .appendPath(PATH_EVENTS)
            .appendPath(PATH_BYSTATUS)
            .appendPath(status)
            .build();
    }

    /**
     * Reports no data and stores nothing for URI-based responses.
     */
    @Override
    public boolean handleResponse(JsonObject jobj, Uri uri) {
        return false;
    }

    /**
     * A missing "participants" key makes get return null and the call throw. The result is true
     * only for a non-empty array, while saving happens whenever the array has elements.
     */
    @Override
    public boolean handleResponse(JsonObject json, ApiLoader apiLoader) {
        JsonArray jsonParticipants = json.get("participants").getAsJsonArray();
        saveParticipantsData(jsonParticipants);
        return (jsonParticipants != null && jsonParticipants.size() > 0);
    }

    public static Participants getInstance(){
        if (sInstance == null){
            sInstance = new Participants();
        }
        return sInstance;
    }
   
    /**
     * Returns true in every case, including a null or empty array where nothing is written, so
     * callers cannot use the result to detect an empty batch.
     */
    public static final boolean saveParticipantsData(JsonArray jsonParticipants) {
        if (jsonParticipants != null && jsonParticipants.size() > 0) {
            final ContentResolver c = Application.getPrivaniaContentResolver();
            ContentValues[] cvs = new ContentValues[jsonParticipants.size()];
            for (int i = 0; i < jsonParticipants.size(); i++) {
                cvs[i] = getContentValues(jsonParticipants.get(i).getAsJsonObject());
            }
            c.bulkInsert(Participants.CONTENT_URI, cvs);
        }
        return true;
    }
   
    public static final boolean saveParticipantData(final JsonObject jsonObject){
        return saveParticipantData(getContentValues(jsonObject));
    }
    
    /**
     * Writes one row through the content resolver and returns true without checking the insert's
     * result.
     */
    public static final boolean saveParticipantData(final ContentValues cv){
        final ContentResolver c = Application.getPrivaniaContentResolver();
        c.insert(Participants.CONTENT_URI, cv);
        return true;
    }

    /**
     * side is the key of one entry inside the event's "participants" object; that entry is parsed
     * like a top-level participant.
     */
    public static final ContentValues getContentValuesFromEvent(final JsonObject jsonObject, final String side){
        final JsonObject jsonParticipant = jsonObject.get("participants").getAsJsonObject().get(side).getAsJsonObject();
        return getContentValues(jsonParticipant);
    }
    
    /**
     * pid is required and read as an int. The other fields map JSON null to "" (or 0 for logo),
     * but a missing key throws, except for country_code. Several JSON keys differ from their
     * column names: short_name becomes s_name, chr_name becomes c_name and image_16 becomes
     * img_16.
     */
    public static final ContentValues getContentValues(final JsonObject jsonParticipant){
        ContentValues cv = new ContentValues();
        cv.put("pid", jsonParticipant.get("pid").getAsInt());
        cv.put("p_name", jsonParticipant.get("p_name").isJsonNull() ? 
                                    "" : jsonParticipant.get("p_name").getAsString());
        cv.put("o_name", jsonParticipant.get("o_name").isJsonNull() ? 
                                    "" : jsonParticipant.get("o_name").getAsString());
        cv.put("s_name", jsonParticipant.get("short_name").isJsonNull() ? 
                                    "" : jsonParticipant.get("short_name").getAsString());
        cv.put("c_name", jsonParticipant.get("chr_name").isJsonNull() ? 
                                    "" : jsonParticipant.get("chr_name").getAsString());
        cv.put("type", jsonParticipant.get("type").isJsonNull() ? 
                                    "" : jsonParticipant.get("type").getAsString());
        cv.put("logo", jsonParticipant.get("logo").isJsonNull() ? 
                                    0 : jsonParticipant.get("logo").getAsInt());
        cv.put("gender", jsonParticipant.get("gender").isJsonNull() ? 
                                    "" : jsonParticipant.get("gender").getAsString());
        // country_code is the one field allowed to be absent from the JSON as well as null; both
        // cases store "".
        cv.put("country_code", (jsonParticipant.get("country_code") == null || 
                                     jsonParticipant.get("country_code").isJsonNull()) ? "" : 
                                        jsonParticipant.get("country_code").getAsString());
        cv.put("img_16", jsonParticipant.get("image_16").isJsonNull() ?
                                    "" : jsonParticipant.get("image_16").getAsString());
        cv.put("img_32", jsonParticipant.get("image_32").isJsonNull() ?
                                    "" : jsonParticipant.get("image_32").getAsString());
        cv.put("img_70", jsonParticipant.get("image_70").isJsonNull() ?
                                    "" : jsonParticipant.get("image_70").getAsString());
        return cv;
    }

    /**
     * UNIQUE(pid) ON CONFLICT REPLACE makes a later insert for the same pid overwrite the stored
     * row, so the newest data wins.
     */
    public static String getCreateTableSQL() {
        return "CREATE TABLE participants ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, p_name TEXT, o_name TEXT, s_name TEXT, c_name TEXT, gender TEXT, country_code TEXT, type TEXT, logo INTEGER DEFAULT 0, img_16 TEXT, img_32 TEXT, img_70 TEXT, UNIQUE (pid) ON CONFLICT REPLACE );";
    }
    
    /**
     * The 12 placeholders follow this column order, which bindString's indexes 1 to 12 must match.
     */
    public static String getSQLStatement(){
        return "INSERT INTO participants(pid, p_name, o_name, s_name, c_name, gender, country_code, type, logo, img_16, img_32, img_70) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Binds every value as text, so pid and logo go in as decimal strings, for example logo 3 as
     * "3"; a key missing from the ContentValues gives null, which bindString rejects.
     */
    public static void bindString(SQLiteStatement insert, ContentValues cv){
        insert.bindString(1, cv.getAsString("pid"));
        insert.bindString(2, cv.getAsString("p_name"));
        insert.bindString(3, cv.getAsString("o_name"));
        insert.bindString(4, cv.getAsString("s_name"));
        insert.bindString(5, cv.getAsString("c_name"));
        insert.bindString(6, cv.getAsString("gender"));
        insert.bindString(7, cv.getAsString("country_code"));
        insert.bindString(8, cv.getAsString("type"));
        insert.bindString(9, cv.getAsString("logo"));
        insert.bindString(10, cv.getAsString("img_16"));
        insert.bindString(11, cv.getAsString("img_32"));
        insert.bindString(12, cv.getAsString("img_70"));
    }
}
