/*
 * Builds the Uri for a user's news, reading the news language from the preferences each time it is
 * called.
 */
package com.privania.android.api.entities;

import android.net.Uri;

import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;

public class UserNews extends News {

	public static final Uri CONTENT_URI;
	public static final Uri API_URI;
	static {
		CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("users").build();
		API_URI = BASE_API_URI.buildUpon().appendPath("users").build();
	}

	public static Uri buildUri(int userId, boolean bypassContentProvider) {
		String uid = String.valueOf(userId);
		String news_lg = PrivaniaPreferences.getString(Application.getAppContext(), "pref_news_language",
		        "en");
		// Only the API form uses uid and news_lg: userId 7 with no saved language gives
		// users/7/news/en, while the content form is always users/news.
		return bypassContentProvider ? API_URI.buildUpon().appendPath(uid).appendPath("news")
		        .appendPath(news_lg).build() : CONTENT_URI.buildUpon().appendPath("news").build();
	}
}
