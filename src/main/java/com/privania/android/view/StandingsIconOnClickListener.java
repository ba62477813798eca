/*
 * Opens StandingsActivity for one tournament when the attached view is clicked. It passes the name
 * under "tournament_name" and the id under "sp_tid".
 */
package com.privania.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privania.android.ui.StandingsActivity;

public class StandingsIconOnClickListener implements View.OnClickListener {
    private final int mPrivaniaTournamentId;
    private final Context mContext;
    private final String mTournamentName;

    public StandingsIconOnClickListener(Context context, int privaniaTournamentId, String tournamentName) {
        this.mPrivaniaTournamentId = privaniaTournamentId;
        this.mContext = context;
        this.mTournamentName = tournamentName;
    }

    public void onClick(View v) {
        // A fresh Intent and Bundle are built on each click from constructor values; the clicked
        // view is not read.
        Intent intent = new Intent();
        Bundle datas = new Bundle();

        datas.putString("tournament_name", mTournamentName);
        datas.putInt("sp_tid", mPrivaniaTournamentId);

        intent.setClass(mContext, StandingsActivity.class);
        intent.putExtras(datas);
        mContext.startActivity(intent);
    }
}
