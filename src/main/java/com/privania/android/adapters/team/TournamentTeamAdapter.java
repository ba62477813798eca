/*
 * Team list that sets a tournament id on each row's follow button after the normal team binding.
 */
package com.privania.android.adapters.team;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.privania.android.R;
import com.privania.android.ui.views.buttons.TeamFollowButton;

/**
 * Team list whose follow buttons carry a tournament id.
 */
public class TournamentTeamAdapter extends TeamListAdapter {

    /**
     * Set by the first constructor. With the second constructor it stays 0 unless a subclass
     * assigns it, as TournamentHeaderAdapter does for each row.
     */
    protected int tournamentId;

    public TournamentTeamAdapter(Context context, int layout, Cursor c, int tournamentId) {
        super(context, layout, c);
        this.tournamentId = tournamentId;
    }

    public TournamentTeamAdapter(Context context, int layout, Cursor c, boolean autoRequery,
                                 int showHeader, int headerLayout) {
        super(context, layout, c, autoRequery, showHeader, headerLayout);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Unlike TeamListAdapter, this code needs the layout to have a follow button. Without one,
        // the next call throws a NullPointerException.
        final TeamFollowButton followButton = (TeamFollowButton) view.getTag(R.id.team_follow_button);
        followButton.setTournamentId(tournamentId);
    }
}
