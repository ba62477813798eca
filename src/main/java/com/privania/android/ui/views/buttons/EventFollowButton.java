/*
 * A follow button bound to an event id, set from a styled attribute or setEid. saveFollowStatus
 * writes the current user's checked state for that event as a row in the user's followed-events
 * data, and EventFollowSaveCallback reacts once the save completes.
 */
package com.privania.android.ui.views.buttons;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.privania.android.Privania;
import com.privania.android.SessionManager;
import com.privania.android.StyleableAttributes;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.db.DbQuery;

public class EventFollowButton extends BaseFollowButton
{
    private int eventId;

    public EventFollowButton(Context context) {
        super(context);
    }

    public EventFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor reads the attribute; index 0 defaults to -1, which hasValidId rejects,
     * as it does the 0 left by the other constructors.
     */
    public EventFollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableAttributes.EventFollowButton, defStyle, 0);
        try
        {
            setEid(a.getInt(0, -1));

        } finally {
            a.recycle();
        }
    }

    @Override
    public boolean hasValidId() { return getEid() > 0; }

    @Override
    protected void saveFollowStatus()
    {
        // Unlike the team and tournament buttons, an unchecked button here always writes 0, never
        // -1.
        ContentValues values = new ContentValues();
        int uid = SessionManager.getInstance().getUid();
        values.put("uid", uid);
        values.put("eid", getEid());
        values.put("following_status", isChecked() ? 1 : 0);
        values.put("sync", 3);
        Log.i("EVENTBUTTON", "eid: " + getEid());
        DbQuery userScoreQuery = new DbQuery(Privania.getContentResolver2(), new EventFollowSaveCallback(this));
        userScoreQuery.save(UserFollowEventsTable.userEventsUri(String.valueOf(uid)), values);
    }

    public void setEid(int eid) {
        eventId = eid;
    }

    public int getEid()
    {
        return eventId;
    }
}
