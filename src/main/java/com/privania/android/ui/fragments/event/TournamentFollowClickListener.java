/*
 * Handles a click on the tournament follow button on the event profile: if the button does not
 * allow another follow, the max-tournaments dialog is shown; otherwise the fragment starts task 2.
 */
package com.privania.android.ui.fragments.event;

import android.view.View;

import com.privania.android.ui.views.buttons.TournamentFollowButton;

class TournamentFollowClickListener implements View.OnClickListener {
	final EventProfileFragment owner;
	final TournamentFollowButton button;
	
	TournamentFollowClickListener(EventProfileFragment owner, TournamentFollowButton button) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void onClick(View view) {
    	if (!button.isFollowAllowed()) {
			owner.showMaxTournamentsDialog();
    	} else {
    		owner.startTask(2);
    	} 		

	}
}
