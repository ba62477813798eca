/*
 * Adds a builder for a team's news API URI, optionally filtered by language.
 */
package com.privania.android.db.sports;

import android.net.Uri;

import com.privania.android.database.tables.TeamsContract;

public class NewsContract extends com.privania.android.database.tables.NewsContract {

    public static Uri newsUri(String teamId, String language) {
        // appendEncodedPath skips encoding, which changes nothing here because "news" has no
        // reserved characters.
        Uri uri = TeamsContract.getApiTeamUriById(teamId).buildUpon().appendEncodedPath("news").build();
        // A null language leaves the query out entirely instead of sending an empty parameter.
        if(language != null) return uri.buildUpon().appendQueryParameter("language", language).build();
        else return uri;
    }

}
