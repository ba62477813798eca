package com.privania.android.api.entities;

import android.net.Uri;

import com.privania.android.db.Tables;

/**
 * Privania cache entity
 * 
 * Stores the expiration of the loaded API resources in SQLite.
 * 
 */
public class Cache extends Base
	implements Tables.CacheColumns {
	
	/** Plural cursor mime type string for Cache provider. */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.privania.caches";

	/** Singular cursor mime type string for Cache provider. */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.privania.caches";
	
	/** Content provider path for caches */
	public static final String PATH_CACHES = "caches";
	
	/** Content provider URI */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CACHES).build();
	
	/** Cursor type for provider */
	public static final String CURSOR_DIR = "caches";

	/** Cursor type for provider */
	public static final String CURSOR_ITEM = "cache";
	
	/** Table name in the SQLite DB */
	public static final String TABLE_NAME = "caches";
	public static final String RESOURCE_ID = RESOURCEID;
	
	/**
	 * Cache entity projection used when querying the content provider.
	 */
	public interface CacheQuery {
		/**
		 * Column order of this projection is what cursor readers index by, so keep new columns at
		 * the end.
		 */
		String[] PROJECTION = {
				Cache._ID,
				Cache.RESOURCE_ID,
				Cache.EXPIRATION
		};
	}

	/**
	 * RESOURCE_ID is unique with ON CONFLICT REPLACE, so storing a new expiration for a resource
	 * replaces its old row instead of failing.
	 */
	public static String getCreateTableSQL() {
		return "CREATE TABLE "+TABLE_NAME+" ( " + 
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					RESOURCE_ID+" TEXT NOT NULL, " + 
					EXPIRATION+" INTEGER, " +
					"UNIQUE ("+RESOURCE_ID+") ON CONFLICT REPLACE " +
				"); ";
	}
}
