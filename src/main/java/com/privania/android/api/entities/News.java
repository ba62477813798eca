/*
 * Turns the server's "news" JSON array into rows for the local news table and holds the URIs,
 * column projection and SQL that the rest of the app uses to read and write that table.
 * handleResponse(JsonObject, ApiLoader) is the entry point: it builds one ContentValues per
 * element with getContentValues and sends them all in one bulkInsert to CONTENT_URI.
 * getSQLStatement and bindString are a separate path for a precompiled insert, and their 17
 * positions must stay in the same order. One shared instance comes from getInstance.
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

public class News extends Base implements Tables.NewsColumns, Request.PrivaniaAPIResponseHandler{

    public static final String TABLE_NAME = "news";
    /**
     * PATH_NEWS is a compile-time constant, so it is inlined here even though it is declared on a
     * later line; a non-constant initializer there would be read as null at this point.
     */
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(News.PATH_NEWS).build();
    public static final String PATH_NEWS = "news";
    /**
     * Stored in the status column; new rows from getContentValues, the bindString path and the
     * table default all use STATUS_UNREAD, which is 1.
     */
    public static final int STATUS_READ = 0;
    public static final int STATUS_UNREAD = 1;
    public static final int STATUS_DELETED = 2;
    public static final int STATUS_HIDDEN = 3;
    /**
     * Newest items first, ordered by the integer published column.
     */
    public static final String DEFAULT_SORT = "published DESC";
    public static final String CURSOR_DIR = "newses";
    public static final String CURSOR_ITEM = "news";
    public static final String CONTENT_TYPE 
        = "vnd.android.cursor.dir" + "/vnd.privania." + CURSOR_DIR;
    public static final String CONTENT_ITEM_TYPE 
        = "vnd.android.cursor.item" + "/vnd.privania." + CURSOR_DIR; 
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static News sInstance;


    public static News getInstance(){
        if (sInstance == null){
            sInstance = new News();
        }
        return sInstance;
    }
    
    /**
     * Returns the second path segment, so it expects the id directly after one leading segment;
     * for a path of news/42 it returns "42".
     */
    public static String getNewsId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
    
    public static Uri buildNewsUri(final int newsId){
        return News.CONTENT_URI.buildUpon().appendPath(String.valueOf(newsId)).build();
    }


    /**
     * Each index constant is the position of its column in PROJECTION, so adding or reordering a
     * column means updating both.
     */
    public interface NewsQuery{
        public static final String[] PROJECTION = new String[]{
            "_id", 
            "news_id",
            "domain",
            "url",
            "language",
            "sp_tid",
            "eid",
            "pid1",
            "pid2",
            "image_url",
            "image_url_128",
            "image_url_96",
            "image_url_64",
            "headline1",
            "headline2",
            "published",
            "leading",
            "status"
        };
        int _ID = 0;
        int NEWS_ID = 1;
        int DOMAIN = 2;
        int URL = 3;
        int LANGUAGE = 4;
        int SP_TID = 5;
        int EID = 6;
        int PID1 = 7;
        int PID2 = 8;
        int IMAGE_URL = 9;
        int IMAGE_URL_128 = 10;
        int IMAGE_URL_96 = 11;
        int IMAGE_URL_64 = 12;
        int HEADLINE1 = 13;
        int HEADLINE2 = 14;
        int PUBLISHED = 15;
        int LEADING = 16;
        int STATUS = 17;
    }

    /**
     * Handles nothing for URI-based responses and reports no data.
     */
    @Override
    public boolean handleResponse(JsonObject json, Uri uri) {
        return false;
    }
    
    /**
     * Returns true only when "news" is present, not JSON null and holds at least one element; a
     * missing key or JSON null returns false without touching the database, and a non-array value
     * makes getAsJsonArray throw.
     */
    @Override
    public boolean handleResponse(JsonObject json, ApiLoader apiLoader) {
        boolean has_data = false;
        if(json.get("news") != null){
            if (!json.get("news").isJsonNull()){
                JsonArray jsonNewses = json.get("news").getAsJsonArray();
                if (jsonNewses != null && jsonNewses.size() > 0) {
                    final ContentResolver c = Application.getPrivaniaContentResolver();
                    // One ContentValues per array element, in the same order, so a single
                    // bulkInsert can write the whole batch.
                    ContentValues[] cvs = new ContentValues[jsonNewses.size()];
                    for (int i = 0; i < jsonNewses.size(); i++) {
                        cvs[i] = getContentValues(jsonNewses.get(i).getAsJsonObject());
                    }
                    // When rows reach the table from getCreateTableSQL, UNIQUE(news_id) ON
                    // CONFLICT IGNORE skips items already stored, so their existing status is
                    // kept.
                    c.bulkInsert(News.CONTENT_URI, cvs);
                }
                has_data = (jsonNewses != null && jsonNewses.size() > 0);
            }
        }
        return has_data;
    }

    /**
     * The id, text and number fields are read with get(...).getAsX, so a missing key fails on null
     * and a JSON null fails in the getter; only the four image URLs tolerate JSON null, stored as
     * "". The status is always set to unread, whatever the JSON holds.
     */
    public static final ContentValues getContentValues(JsonObject jsonNews){
        ContentValues cv = new ContentValues();

        cv.put("news_id", jsonNews.get("news_id").getAsInt());
        cv.put("domain", jsonNews.get("domain").getAsString());
        cv.put("url", jsonNews.get("url").getAsString());
        cv.put("language", jsonNews.get("language").getAsString());
        cv.put("sp_tid", jsonNews.get("sp_tid").getAsInt());
        cv.put("eid", jsonNews.get("eid").getAsInt());
        cv.put("pid1", jsonNews.get("pid1").getAsInt());
        cv.put("pid2", jsonNews.get("pid2").getAsInt());
        cv.put("image_url", jsonNews.get("image_url").isJsonNull() ? 
            "" : jsonNews.get("image_url").getAsString());
        cv.put("image_url_128", jsonNews.get("image_url_128").isJsonNull() ? 
            "" : jsonNews.get("image_url_128").getAsString());
        cv.put("image_url_96", jsonNews.get("image_url_96").isJsonNull() ? 
            "" : jsonNews.get("image_url_96").getAsString());
        cv.put("image_url_64", jsonNews.get("image_url_64").isJsonNull() ? 
            "" : jsonNews.get("image_url_64").getAsString());
        cv.put("headline1", jsonNews.get("headline1").getAsString());
        cv.put("headline2", jsonNews.get("headline2").getAsString());
        cv.put("published", jsonNews.get("published").getAsInt());
        cv.put("leading", jsonNews.get("leading").getAsString());
        // Every freshly parsed item starts as unread; the server's data cannot set any other
        // status.
        cv.put("status", News.STATUS_UNREAD);
        return cv;
    }

    /**
     * The 17 placeholders follow the column order in the text, and bindString fills them by index
     * 1 to 17 in that same order.
     */
    public static String getSQLStatement(){
        return "INSERT INTO news(news_id, domain, url, language, sp_tid, eid, pid1, pid2, image_url, image_url_128, image_url_96, image_url_64, headline1, headline2, published, leading, status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Every value is bound as text; the Integer entries turn into decimal strings (news_id 42
     * becomes "42"), and SQLite converts them back for the INTEGER columns. A missing key gives
     * null from getAsString, which bindString rejects with an exception. Position 17 is always "1"
     * (unread), whatever status the ContentValues holds.
     */
    public static void bindString(SQLiteStatement insert, ContentValues cv){
        insert.bindString(1, cv.getAsString("news_id"));
        insert.bindString(2, cv.getAsString("domain"));
        insert.bindString(3, cv.getAsString("url"));
        insert.bindString(4, cv.getAsString("language"));
        insert.bindString(5, cv.getAsString("sp_tid"));
        insert.bindString(6, cv.getAsString("eid"));
        insert.bindString(7, cv.getAsString("pid1"));
        insert.bindString(8, cv.getAsString("pid2"));
        insert.bindString(9, cv.getAsString("image_url"));
        insert.bindString(10, cv.getAsString("image_url_128"));
        insert.bindString(11, cv.getAsString("image_url_96"));
        insert.bindString(12, cv.getAsString("image_url_64"));
        insert.bindString(13, cv.getAsString("headline1"));
        insert.bindString(14, cv.getAsString("headline2"));
        insert.bindString(15, cv.getAsString("published"));
        insert.bindString(16, cv.getAsString("leading"));
        insert.bindString(17, "1");
    }

    /**
     * status defaults to 1 (unread) and news_id must be unique, with duplicates ignored rather
     * than replacing the stored row.
     */
    public static String getCreateTableSQL() {
        return "CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, news_id INTEGER NOT NULL, domain TEXT, url TEXT, language TEXT, sp_tid INTEGER DEFAULT 0, eid INTEGER DEFAULT 0, pid1 INTEGER DEFAULT 0, pid2 INTEGER DEFAULT 0, image_url TEXT, image_url_128 TEXT, image_url_96 TEXT, image_url_64 TEXT, headline1 TEXT, headline2 TEXT, published INTEGER DEFAULT 0, leading TEXT, status INTEGER DEFAULT 1, UNIQUE (news_id) ON CONFLICT IGNORE )";
    }
}
