/*
 * Builds a live event's cards URI by appending cards to the event URI from MatchEventsContract;
 * the int eid goes through String.valueOf, so 42 gives the event URI for "42" plus /cards.
 */
package com.privania.android.b.a.events;

import android.net.Uri;

import com.privania.android.database.tables.CardsContract;
import com.privania.android.db.events.MatchEventsContract;

public class CardUris extends CardsContract {

   public static Uri getCardsUri(int eid) {
        return MatchEventsContract.liveEventUriById(String.valueOf(eid)).buildUpon()
                .appendPath("cards")
                .build();
    }
}
