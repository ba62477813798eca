package com.privania.android.api.entities;

import android.net.Uri;
import android.provider.BaseColumns;

import com.privania.android.db.Tables;

/**
 * Privania API base entity class
 * 
 * Defines the base entity classes
 * 
 */
public abstract class Base
	implements BaseColumns, Tables.SyncColumns {

	/** Schema name */
	public static final String CONTENT_AUTHORITY = "com.privania.android";
	
	/** Base URI. (content://com.privania.android) */
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);
	
	/** Api base URI. */
	public static final Uri BASE_API_URI = Uri.parse(System.getProperty("privania.api.v3.url", "http://api-v3.matchfeed.example/v3"));
	
	/** Path component of the bulk delete URIs */
	public static final String PATH_DELETE = "delete";
}
