/*
 * Records a follow or unfollow of an event when the button is clicked. It inserts the user id,
 * event id, checked status and a sync flag into the user's followed-events URI through an
 * asynchronous query handler.
 */
package com.privania.android.view;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;

import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.UserFollowEvents;
import com.privania.android.db.NotifyingAsyncQueryHandler;

public class FollowButtonEvent extends FollowButton {
    public FollowButtonEvent(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public FollowButtonEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void onButtonClicked() {
        final int eid = getMId();
        int sync = 1;

        // The handler is built on the first click and reused on later ones.
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(mContext.getContentResolver(), this);
        }

        // Get user id
        int userId = PrivaniaSession.getInstance().getUserId();

        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("event_id", eid);
        cv.put("status", isChecked() ? 1 : 0);
        // For example, with default unchecked, checking gives status 1 and sync 1, and unchecking
        // again gives status 0 and sync 0.
        if (isChecked() == getDefaultValue()) {
            // Nothing to sync
            sync = 0;
        }
        cv.put("sync", sync);

        mQueryHandler.startInsert(UserFollowEvents.buildUri(String.valueOf(userId), false), cv);
    }
}
