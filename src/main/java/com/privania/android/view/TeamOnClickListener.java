/*
 * Opens TeamActivity on click, passing the team id under "pid" and the team name under "p_name".
 */
package com.privania.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privania.android.ui.TeamActivity;

public class TeamOnClickListener implements View.OnClickListener {
    private final Context mContext;
    private final String mTeamName;
    private final int mTeamId;

    public TeamOnClickListener(Context context, int teamId, String teamName) {
        mContext = context;
        mTeamName = teamName;
        mTeamId = teamId;
    }

    /**
     * The clicked view is ignored, so one listener instance always launches the same team.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle datas = new Bundle();

        datas.putInt("pid", mTeamId);
        datas.putString("p_name", mTeamName);

        intent.setClass(mContext, TeamActivity.class);
        intent.putExtras(datas);
        mContext.startActivity(intent);
    }
}
