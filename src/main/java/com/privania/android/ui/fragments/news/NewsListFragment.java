/*
 * Lists news for one tournament, identified by the "sp_tid" value read in onCreate and saved back
 * under the same key. The tournament id and language select the rows and build the remote URI. The
 * id is also added to a fixed base to form the loader id, so each tournament gets its own loader.
 */
package com.privania.android.ui.fragments.news;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.privania.android.database.tables.NewsProjection;
import com.privania.android.database.tables.tournament.NewsUris;

public class NewsListFragment extends NewsListFragment2 {
    private int tournamentId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing tournament id falls back to 0.
        tournamentId = getIntPref("sp_tid",0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sp_tid",tournamentId);
    }

    @Override
    protected int getLoaderId() {
        // For example, tournament 7 gives loader 410000007.
        return 410000000+tournamentId;
    }

    @Override
    protected String getSelection() {
        // status<=1 leaves out rows that delete-all set to status 2, and the same selection scopes
        // the base class's bulk updates.
        return "sp_tid=? AND language=? AND status<=1";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{
                String.valueOf(tournamentId),
                language
        };
    }

    @Override
    public Loader onCreateLoader(int key, Bundle extra) {
        // Newest first, with reloads throttled to one every 750 milliseconds.
        CursorLoader loader = new CursorLoader(getActivity(),getDataUri(), NewsProjection.PROJECTION, getSelection(), getSelectionArgs(), "published DESC ");
        loader.setUpdateThrottle(750);
        return loader;
    }

    @Override
    protected String getAnalyticsLabel() {
        return "News by tournament";
    }

    @Override
    protected Uri getRequestUri() {
        return NewsUris.newsUri(String.valueOf(tournamentId), language);
    }
}
