package com.privania.android.api.entities;

import android.net.Uri;

import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;

/**
 * Uris for loading tournament news.
 *
 */
public class TournamentNews extends News {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TournamentEvents.PATH_TOURNAMENTS).build();
	public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath(TournamentEvents.PATH_TOURNAMENTS).build();

	/**
	 * Builds an uri for all the News. The api uri contains the TournamentId
	 * and the news language from the preferences.
	 *
	 * @param tournamentId TournamentId
	 * @param apiUri whether the api uri or the content uri is built
	 * @return uri for the News
	 */
	public static Uri buildUri(int tournamentId, boolean apiUri) {
		String sptid = String.valueOf(tournamentId);
		// The language defaults to "en" when the preference is unset.
		String news_lg = PrivaniaPreferences.getString(Application.getAppContext(), "pref_news_language", "en");

		// The content URI does not include the tournament id, so all tournament news shares one
		// local path.
		return apiUri ?
				API_URI.buildUpon().appendPath(sptid).appendPath("news").appendPath(news_lg).build() :
				CONTENT_URI.buildUpon().appendPath("news").build();
	}

}
