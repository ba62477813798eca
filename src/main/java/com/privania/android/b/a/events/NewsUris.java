/*
 * Builds the news URI for one live event and adds a language query parameter only when a language
 * is given.
 */
package com.privania.android.b.a.events;

import android.net.Uri;

import com.privania.android.database.tables.NewsContract;
import com.privania.android.db.events.MatchEventsContract;

public class NewsUris extends NewsContract {

    public static Uri getNewsUri(String eid, String language) {

        Uri neededUri;
        Uri mediaUri = MatchEventsContract.liveEventUriById(eid).buildUpon()
                .appendEncodedPath("news")
                .build();

        // A null language returns the bare URI, while "fr" gives <event uri>/news?language=fr.
        if (language != null)
            neededUri = mediaUri.buildUpon()
                    .appendQueryParameter("language", language)
                    .build();
        else
            neededUri = mediaUri;

        return neededUri;
    }
}
