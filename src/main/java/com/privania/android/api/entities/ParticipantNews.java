/*
 * Builds URIs for one participant's news and otherwise inherits all parsing and storage from News.
 */
package com.privania.android.api.entities;

import android.net.Uri;

import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;

public class ParticipantNews extends News{

    public static final Uri CONTENT_URI = News.BASE_CONTENT_URI.buildUpon().appendPath(Participants.PATH_PARTICIPANTS).build();
    public static final Uri API_URI = News.BASE_API_URI.buildUpon().appendPath(Participants.PATH_PARTICIPANTS).build();

    /**
     * With fetch true this gives API_URI/pid/news/lang, using the "pref_news_language" preference
     * or "en"; for pid 12 and no preference set that is participants/12/news/en. With fetch false
     * the pid and language are left out.
     */
    public static Uri buildUri(int pid, boolean fetch) {
        final String ids = String.valueOf(pid);
        final String news_lg = PrivaniaPreferences.getString(Application.getAppContext(),
            "pref_news_language", "en");
        return fetch ? API_URI.buildUpon().appendPath(ids).appendPath(PATH_NEWS).appendPath(news_lg).build() :
           CONTENT_URI.buildUpon().appendPath(PATH_NEWS).build();
    }
}
