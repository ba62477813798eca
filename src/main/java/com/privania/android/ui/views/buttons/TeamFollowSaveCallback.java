/*
 * Runs when a team follow row is saved: notifies observers of the tournament's team list, then
 * sets the sync_ufte flag.
 */
package com.privania.android.ui.views.buttons;

import android.net.Uri;

import com.privania.android.Privania;
import com.privania.android.database.tables.tournament.TournamentTeamsTable;
import com.privania.android.db.OperationCallback;
import com.privania.android.utils.SettingsStore;

class TeamFollowSaveCallback implements OperationCallback
{
    final TeamFollowButton button;

    TeamFollowSaveCallback(final TeamFollowButton button) { this.button = button; }

    @Override
    public void onComplete(int token, Object cookie, Uri result)
    {
        // Skipped when tournamentId is 0 or negative, as when setTournamentId was never called;
        // the null observer means none is excluded from the notification.
        if(button.tournamentId > 0)
            Privania.getContentResolver2().notifyChange(TournamentTeamsTable.teamsUri(String.valueOf(button.tournamentId)), null);

        SettingsStore.putBoolean(button.context, "sync_ufte", true);
    }
}
