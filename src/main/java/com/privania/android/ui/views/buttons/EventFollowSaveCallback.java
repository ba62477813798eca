/*
 * After an event follow row is saved, logs the event id and sets the sync_ufe flag in
 * SettingsStore through the button's context; the result uri is ignored.
 */
package com.privania.android.ui.views.buttons;

import android.net.Uri;
import android.util.Log;

import com.privania.android.db.OperationCallback;
import com.privania.android.utils.SettingsStore;

class EventFollowSaveCallback implements OperationCallback
{
    final EventFollowButton button;

    EventFollowSaveCallback(final EventFollowButton button) {
        this.button = button;
    }

    @Override
    public void onComplete(int i, Object o, Uri uri) {
        Log.i("EVENTBUTTON", "SAVED! eid: " + button.getEid());
        SettingsStore.putBoolean(button.context, "sync_ufe", true);
    }
}
