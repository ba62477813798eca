/*
 * Launches a tournament screen on click with four extras: stage id, tournament name, tournament id
 * and a boolean flag.
 */
package com.privania.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privania.android.ui.PrivaniaActivity;

/**
 * Opens the tournament events screen, chosen as activity instance 1 from PrivaniaActivity.
 */
public class TournamentOnClickListener implements View.OnClickListener {
    private final int mPrivaniaTournamentId;
    private final Context mContext;
    private final String mTournamentName;
    /**
     * The stage id travels under "tournament_stageFK", alongside "sp_tid" for the tournament id.
     */
    private final int mTournamentStageId;

    public TournamentOnClickListener(Context context, int privaniaTournamentId, int tournamentStageId, String tournamentName) {
        this.mPrivaniaTournamentId = privaniaTournamentId;
        this.mContext = context;
        this.mTournamentName = tournamentName;
        this.mTournamentStageId = tournamentStageId;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle datas = new Bundle();

        datas.putInt("tournament_stageFK", mTournamentStageId);
        datas.putString("tournament_name", mTournamentName);
        datas.putInt("sp_tid", mPrivaniaTournamentId);
        // This boolean extra is true on every click through this listener.
        datas.putBoolean("tournament_events", true);

        // The target class is fetched from PrivaniaActivity.getActivityInstance at click time
        // rather than named directly.
        intent.setClass(mContext, PrivaniaActivity.getActivityInstance(1));
        intent.putExtras(datas);
        mContext.startActivity(intent);
    }
}
