/*
 * Adds a builder for a team's cards API URI: the team URI from TeamsContract plus "cards".
 */
package com.privania.android.db.sports;

import android.net.Uri;

import com.privania.android.database.tables.TeamsContract;

public class CardsContract extends com.privania.android.database.tables.CardsContract {
	public static Uri cardsUri(int teamId) {
		return TeamsContract.getApiTeamUriById(String.valueOf(teamId)).buildUpon().appendPath("cards").build();
	}
}
