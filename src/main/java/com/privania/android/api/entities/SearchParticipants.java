/*
 * Serves participant search results, which are parsed and stored exactly like Participants. The
 * URIs differ: local reads use search/participants/query and server fetches use
 * search/teams/query. After each API response it notifies observers of the search URI, because the
 * rows themselves are written under Participants.CONTENT_URI.
 */
package com.privania.android.api.entities;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;

public class SearchParticipants extends Participants{

    public static final String SEARCH = "search";
    public static final Uri CONTENT_URI = Participants.BASE_CONTENT_URI
                                        .buildUpon().appendPath(SEARCH).
                                        appendPath(PATH_PARTICIPANTS).build();
    public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath(SEARCH)
                                    .appendPath("teams").build();
    /**
     * A separate field from Participants.sInstance, so the search singleton and the plain
     * participants singleton are distinct objects.
     */
    private static SearchParticipants sInstance;
   
    /**
     * Hides Participants.getInstance, so calls made through this class get the search instance,
     * typed as Participants; getInstance_2 returns it as SearchParticipants.
     */
    public static Participants getInstance(){
        return getInstance_2();
    }
    
    public static SearchParticipants getInstance_2(){
        if (sInstance == null){
            sInstance = new SearchParticipants();
        }
        return sInstance;
    } 
    
    /**
     * The query becomes one path segment after search/participants locally or search/teams on the
     * server.
     */
    public static Uri buildUri(final String query, boolean fetch) {
        return fetch ? API_URI.buildUpon().appendPath(query).build() :
            CONTENT_URI.buildUpon().appendPath(query).build();
    }

    /**
     * Reads the third path segment, the query in a path of search/participants/query; for
     * .../search/participants/foo it returns "foo".
     */
    public static String getQueryString(Uri uri) {
        return uri.getPathSegments().get(2);
    }

    @Override
    public boolean handleResponse(JsonObject jobj, Uri uri){
        return super.handleResponse(jobj, uri);
    }

    /**
     * The inherited handler inserts into Participants.CONTENT_URI, which would not notify
     * observers of the search URI, so this notifies them directly. It does so even when the
     * response held no participants.
     */
    @Override
    public boolean handleResponse(JsonObject json, ApiLoader apiLoader) {
        boolean result = super.handleResponse(json, apiLoader);
        Application.getAppContext().getContentResolver().notifyChange(CONTENT_URI.buildUpon().build(), null);
        return result;
    }
}
