/*
 * Builds category rows from server JSON as insert operations and supplies the local categories
 * URIs, a remote country-categories URL and the table's DDL. parseCategories hands each array
 * element to parseCategory, which appends one insert to the caller's list; applying that list is
 * left to the caller.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.privania.android.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesContract extends BaseContract {

    public static Uri getCategoriesUri() {
        return getContentUri().buildUpon()
                .appendPath("categories")
                .build();
    }

    public static Uri getCategoriesUriById(String id) {
        return getCategoriesUri().buildUpon()
                .appendPath(id)
                .build();
    }

    /**
     * Remote URL rather than content URI: the API root, then categories/countries, then the
     * segments AppUtils returns for the context's country and for the language, in that order,
     * each encoded by appendPath.
     */
    public static Uri getCountryCategoriesUri(Context context) {
        return getApiUri().buildUpon()
                .appendPath("categories")
                .appendPath("countries")
                .appendPath(AppUtils.getCountryCode(context))
                .appendPath(AppUtils.getGooglePlayLanguage())
                .build();
    }

    /**
     * Null or non-object elements are skipped through optJSONObject; a missing field throws from
     * getString and stops the loop with earlier operations left in the list.
     */
    public static void parseCategories(JSONArray array, ArrayList<ContentProviderOperation> ops) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            parseCategory(object, ops);
        }
    }

    public static void parseCategory(JSONObject object, ArrayList<ContentProviderOperation> ops) throws JSONException {
        if (ops != null && object != null) {

            // All eight fields are required; numeric ones go in as strings and rely on the INTEGER
            // columns' affinity, and sync is always 1.
            ops.add(ContentProviderOperation.newInsert(CategoriesContract.getCategoriesUri())
                    .withValue("object", object.getString("object"))
                    .withValue("object_id", object.getString("object_id"))
                    .withValue("object_name", object.getString("object_name"))
                    .withValue("object_code", object.getString("object_code"))
                    .withValue("object_order", object.getString("object_order"))
                    .withValue("group_name", object.getString("group_name"))
                    .withValue("group_count", object.getString("group_count"))
                    .withValue("group_order", object.getString("group_order"))
                    .withValue("sync", 1)
                    .build());
        }
    }

    /**
     * Rows are unique per (object, object_id) pair with REPLACE, so two entries with the same
     * object string and object_id 5 leave only the one inserted later.
     */
    public static String getCreateTableStatement() {
        return "CREATE TABLE "
            + "v3_categories"
            + " ("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + " NOT NULL, "
            + "object TEXT(32) NOT NULL, "
            + "object_id INTEGER(10) DEFAULT 0, "
            + "object_name TEXT(255), "
            + "object_code TEXT(5), "
            + "object_order INTEGER(10), "
            + "group_name TEXT(255), "
            + "group_count INTEGER(8) DEFAULT 0, "
            + "group_order INTEGER(8) DEFAULT 0, "
            + "sync INTEGER(10) DEFAULT 0, "
            + "UNIQUE (object, object_id) ON CONFLICT REPLACE"
            + " )";
    }


}
