/*
 * Click handler for a team follow button in the event profile screen. It checks the button's limit
 * before following: when following is not allowed it shows the max-teams dialog, and otherwise it
 * starts fragment task 3.
 */
package com.privania.android.ui.fragments.event;

import android.view.View;

import com.privania.android.ui.views.buttons.TeamFollowButton;

class TeamFollowClickListener2 implements View.OnClickListener {

    final EventProfileFragment fragment;
    final TeamFollowButton followButton;

    TeamFollowClickListener2(EventProfileFragment eventProfileFragment, TeamFollowButton followBtn) {
        fragment = eventProfileFragment;
        followButton = followBtn;
    }

    @Override
    public void onClick(final View v) {
        // The check runs on every click, so reaching the limit is caught before any task is
        // started.
        if (!followButton.isFollowAllowed()) {
            fragment.showMaxTeamsDialog();
        } else {
            fragment.startTask(3);
        }
    }

}
