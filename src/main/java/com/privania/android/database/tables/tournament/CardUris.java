/*
 * Builds the cards content URI for a tournament by appending a cards segment to the user
 * tournament URI for the given numeric id.
 */
package com.privania.android.database.tables.tournament;

import android.net.Uri;

import com.privania.android.database.tables.CardsContract;
import com.privania.android.database.tables.TournamentTable;

public class CardUris extends CardsContract {

    public static Uri cardsUri(int eid) {
        return TournamentTable.getUserTournamentUri(String.valueOf(eid))
                .buildUpon().appendPath("cards").build();
    }

}
