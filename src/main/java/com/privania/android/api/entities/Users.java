package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

/**
 * All Users entities constants field. <p/>
 * This class define the API specification for User Object.
 */
public class Users extends Base implements Tables.UsersColumns, Request.PrivaniaAPIResponseHandler {

	public static final String CURSOR_DIR = "users";

	public static final String CURSOR_ITEM = "user";

	public static final String TABLE_NAME = CURSOR_DIR;

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.privania."
	        + TABLE_NAME;

	/**
	 * This MIME type uses "/vnd.privania." like CONTENT_TYPE, so the two
	 * strings differ only in the base type.
	 */
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.privania."
	        + TABLE_NAME;

	public static final String PATH_USERS = TABLE_NAME;

	public static final String FOLLOW = "follow";

	public static final Uri CONTENT_URI;
	public static final Uri API_URI;
	static {
		CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USERS).build();
		API_URI = BASE_API_URI.buildUpon().appendPath(PATH_USERS).build();
	}

	/**
	 * Users stores nothing from API responses and always reports false.
	 */
	@Override
	public boolean handleResponse(JsonObject json, ApiLoader loader) {
		return false;
	}

	@Override
	public boolean handleResponse(JsonObject json, Uri uri) {
		return false;
	}
}
