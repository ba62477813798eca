/*
 * Records a follow or unfollow of a participant on click, then tells other lists to reload.
 * onButtonClicked writes the user id, participant id, checked status and a sync flag to the user's
 * followed-participants URI through a lazily built async handler, and passes the button itself as
 * the second argument. When the insert finishes, onInsertComplete sends change notifications for
 * three participant-related URIs.
 */
package com.privania.android.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.SearchParticipants;
import com.privania.android.api.entities.TournamentParticipants;
import com.privania.android.api.entities.UserFollowParticipants;
import com.privania.android.api.entities.UserParticipants;
import com.privania.android.db.NotifyingAsyncQueryHandler;

public class FollowButtonTeam extends FollowButton implements NotifyingAsyncQueryHandler.AsyncInsertListener {
    public FollowButtonTeam(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public FollowButtonTeam(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInsertComplete(int token, Object cookieObject, Uri uri) {
        ContentResolver cr = mContext.getContentResolver();
        String userId = String.valueOf(PrivaniaSession.getInstance().getUserId());

        // A null observer argument notifies every observer registered on each URI, so cursors
        // reading these lists re-query and show the new state.
        cr.notifyChange(SearchParticipants.CONTENT_URI, null);
        cr.notifyChange(TournamentParticipants.CONTENT_URI, null);
        cr.notifyChange(UserParticipants.buildTeamsUri(userId, false), null);
    }

    @Override
    void onButtonClicked() {
        final int pid = getMId();
        int sync = 1;

        // The handler is created once and kept, so later clicks queue their inserts on the same
        // instance.
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(mContext.getContentResolver(), this);
        }

        // Get user id
        int userId = PrivaniaSession.getInstance().getUserId();

        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("participant_id", pid);
        cv.put("status", isChecked() ? 1 : 0);
        // Sync is 0 whenever the new state matches the default, so a check followed by an uncheck
        // ends with a row marked not to sync.
        if (isChecked() == getDefaultValue()) {
            // Nothing to sync
            sync = 0;
        }
        cv.put("sync", sync);

        mQueryHandler.startInsert(UserFollowParticipants.buildUri(String.valueOf(userId), false), cv);
    }
}
