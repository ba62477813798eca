/*
 * Handles a click on a team follow button on the event profile: if the button does not allow
 * another follow, the max-teams dialog is shown; otherwise the fragment starts task 3.
 */
package com.privania.android.ui.fragments.event;

import android.view.View;

import com.privania.android.ui.views.buttons.TeamFollowButton;

class TeamFollowClickListener implements View.OnClickListener {
	final EventProfileFragment owner;
	final TeamFollowButton button;

	TeamFollowClickListener(EventProfileFragment owner, TeamFollowButton button) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void onClick(View view) {
    	if (!button.isFollowAllowed()) {
			owner.showMaxTeamsDialog();
    	} else {
    		owner.startTask(3);
    	} 		
	}

}
