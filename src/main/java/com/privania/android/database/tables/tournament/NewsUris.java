/*
 * Builds the news URI for a tournament from its id, optionally narrowed to a language.
 */
package com.privania.android.database.tables.tournament;

import android.net.Uri;

import com.privania.android.database.tables.NewsContract;
import com.privania.android.database.tables.TournamentTable;

public class NewsUris extends NewsContract {
	
	public static Uri newsUri(String tid, String language) {
        Uri uri = TournamentTable.getUserTournamentUri(tid).buildUpon().appendEncodedPath("news").build();
        // A null language gives the plain news path with no language parameter at all.
        if (language != null) uri = uri.buildUpon().appendQueryParameter("language", language).build();
        return uri;
	}
	
}
