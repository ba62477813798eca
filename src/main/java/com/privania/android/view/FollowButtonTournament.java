/*
 * Records a follow or unfollow of a tournament on click and refreshes dependent views afterwards.
 * onButtonClicked puts the user id, tournament id, checked status and a sync flag into the user's
 * followed-tournaments URI through a lazily created async handler, with the button passed as the
 * second argument. onInsertComplete then notifies the user's tournament URI and the category URI.
 */
package com.privania.android.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.Categories;
import com.privania.android.api.entities.UserEvents;
import com.privania.android.api.entities.UserFollowTournaments;
import com.privania.android.db.NotifyingAsyncQueryHandler;

public class FollowButtonTournament extends FollowButton implements NotifyingAsyncQueryHandler.AsyncInsertListener {
    public FollowButtonTournament(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public FollowButtonTournament(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInsertComplete(int token, Object cookieObject, Uri uri) {
        ContentResolver cr = mContext.getContentResolver();
        String userId = String.valueOf(PrivaniaSession.getInstance().getUserId());

        // Changes to UserEvents should be instantly rendered in other views
        cr.notifyChange(UserEvents.buildTournamentsUri(userId), null);
        // The category URI is notified with no observer excluded, so any cursor registered on it
        // re-queries after each follow change.
        cr.notifyChange(Categories.CONTENT_URI, null);
    }

    @Override
    void onButtonClicked() {
        final int sp_tid = getMId();
        int sync = 1;

        // The handler is made on the first click and reused for every later insert from this
        // button.
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(mContext.getContentResolver(), this);
        }

        // Get user id
        int userId = PrivaniaSession.getInstance().getUserId();

        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("sp_tournament_id", sp_tid);
        cv.put("status", isChecked() ? 1 : 0);
        // Sync is 0 when the status equals the default: default checked and still checked gives
        // status 1, sync 0.
        if (isChecked() == getDefaultValue()) {
            // Nothing to sync
            sync = 0;
        }
        cv.put("sync", sync);

        mQueryHandler.startInsert(UserFollowTournaments.buildUri(String.valueOf(userId), false), cv);
    }
}
