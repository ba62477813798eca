/*
 * Lists news for the signed-in user, with every loader id and URI keyed by the session uid. The
 * loader reads a user-scoped news URI filtered only by status and language. getSelection and
 * getSelectionArgs, which the base class uses for the bulk delete and mark-read updates, instead
 * pick rows whose tournament or either team the user follows in the follow tables.
 */
package com.privania.android.ui.fragments.news;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.privania.android.SessionManager;
import com.privania.android.database.tables.NewsProjection;
import com.privania.android.database.tables.user.UserNewsUris;

public class NewsByUserFragment extends NewsListFragment2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLoaderId() {
        // Adding the uid keeps each user's list on a separate loader.
        return 450000000+ SessionManager.getInstance().getUid();
    }

    @Override
    protected Uri getDataUri() {
        return UserNewsUris.userScopedNewsUri(String.valueOf(SessionManager.getInstance().getUid()));
    }

    @Override
    protected String getAnalyticsLabel() {
        return "News by user";
    }

    @Override
    protected Uri getRequestUri() {
        return UserNewsUris.userNewsUri(String.valueOf(SessionManager.getInstance().getUid()));
    }

    @Override
    public Loader onCreateLoader(int key, Bundle extra) {
        CursorLoader loader = new CursorLoader(getActivity(),getDataUri(), NewsProjection.PROJECTION, "status<=1 AND language=?", new String[]{language}, "published DESC ");
        loader.setUpdateThrottle(750);
        return loader;
    }

    @Override
    protected String getSelection() {
        return "status<=1 AND language=? AND  (sp_tid IN ( SELECT sp_tid FROM v3_user_follow_tournaments WHERE uid=? AND following_status =  1 ) OR  pid1 IN (SELECT pid FROM v3_user_follow_teams WHERE uid=? AND following_status = 1 ) OR  pid2 IN (SELECT pid FROM v3_user_follow_teams WHERE uid=? AND following_status = 1 ))";
    }

    @Override
    protected String[] getSelectionArgs() {
        String uid = String.valueOf(SessionManager.getInstance().getUid());
        // One copy of the uid for each of the three subqueries.
        return new String[]{language,uid,uid,uid};
    }
}
