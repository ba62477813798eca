/*
 * Once a tournament follow row is saved, sets the sync_ufto flag in SettingsStore through the
 * button's context; token, cookie and result uri are ignored.
 */
package com.privania.android.ui.views.buttons;

import android.net.Uri;

import com.privania.android.db.OperationCallback;
import com.privania.android.utils.SettingsStore;

class TournamentFollowSaveCallback implements OperationCallback
{
    final TournamentFollowButton button;

    TournamentFollowSaveCallback(final TournamentFollowButton button) {
        this.button = button;
    }

    @Override
    public void onComplete(int token, Object cookie, Uri result) {
        SettingsStore.putBoolean(button.context, "sync_ufto", true);
    }
}
