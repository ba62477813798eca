/*
 * Lists news for one team, read from the "pid" value in onCreate and saved back under the same
 * key. It matches that team in either team column for the current language. The team id feeds the
 * loader id, the selection arguments and the remote news URI.
 */
package com.privania.android.ui.fragments.news;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.privania.android.database.tables.NewsProjection;
import com.privania.android.db.sports.NewsContract;

public class NewsFragment extends NewsListFragment2 {
    private int teamId = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing team id gives -1.
        teamId = getIntPref("pid",-1);
    }

    @Override
    public void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state);
        state.putInt("pid", teamId);
    }

    @Override
    protected int getLoaderId() {
        // Each team gets its own loader; for example, team 42 gives 420000042.
        return 420000000 + teamId;
    }

    @Override
    protected String getSelection() {
        // status<=1 leaves out rows that delete-all set to status 2, and the base class reuses
        // this selection for its bulk updates.
        return "(pid1=? OR pid2=?) AND status<=1 AND language=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{
                String.valueOf(teamId),
                String.valueOf(teamId),
                language
        };
    }

    @Override
    public Loader onCreateLoader(int key, Bundle extra) {
        CursorLoader loader = new CursorLoader(getActivity(),getDataUri(), NewsProjection.PROJECTION, getSelection(), getSelectionArgs(), "published DESC ");
        // Newest first, with reloads throttled to one every 750 milliseconds.
        loader.setUpdateThrottle(750);
        return loader;
    }

    @Override
    protected String getAnalyticsLabel() {
        return "News by team";
    }

    @Override
    protected Uri getRequestUri() {
        return NewsContract.newsUri(String.valueOf(teamId),language);
    }
}
