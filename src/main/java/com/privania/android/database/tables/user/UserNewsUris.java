/*
 * Builds two news URIs for a user by appending a news segment, one under the authenticated-user
 * URI and one under the plain user URI.
 */
package com.privania.android.database.tables.user;

import android.net.Uri;

import com.privania.android.database.tables.NewsContract;
import com.privania.android.database.tables.UserTable;

public class UserNewsUris extends NewsContract {
	
    public static Uri userNewsUri(String uid) {
        return UserTable.getAuthUserUri(uid).buildUpon().appendPath("news").build();
    }
    
	/**
	 * Same news segment as userNewsUri, but built on getUserUri instead of getAuthUserUri.
	 */
	public static Uri userScopedNewsUri(String uid) {
	    return UserTable.getUserUri(uid).buildUpon().appendPath("news").build();
	}
	
}
