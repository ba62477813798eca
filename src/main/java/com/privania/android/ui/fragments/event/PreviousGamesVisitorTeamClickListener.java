/*
 * Selects the visitor team on the previous-games screen when its button is pressed, and moves the
 * highlight from the home button to the visitor button.
 */
package com.privania.android.ui.fragments.event;

import android.view.View;
import android.widget.Button;

class PreviousGamesVisitorTeamClickListener implements View.OnClickListener {
	final EventPreviousGamesFragment owner;
	final Button homeButton;
	final Button visitorButton;
	final int highlightColor;
	
	/**
	 * Takes the (home, visitor) buttons, the reverse of the home listener's argument order.
	 */
	PreviousGamesVisitorTeamClickListener(EventPreviousGamesFragment owner, Button homeButton, Button visitorButton, int highlightColor) {
		this.owner = owner;
		this.homeButton = homeButton;
		this.visitorButton = visitorButton;
		this.highlightColor = highlightColor;
	}

	@Override
	public void onClick(View view) {
		// A repeat click on the selected team is ignored.
		if (owner.selectedTeamId != owner.visitorTeamId) {
			owner.setSelectedTeam(owner.visitorTeamId); 
			homeButton.setBackgroundColor(0);
			visitorButton.setBackgroundColor(highlightColor);
		}
	}

}
