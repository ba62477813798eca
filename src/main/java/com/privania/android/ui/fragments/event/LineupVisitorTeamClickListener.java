/*
 * Selects the visitor team on the lineup screen when its button is pressed, and moves the
 * highlight from the home button to the visitor button.
 */
package com.privania.android.ui.fragments.event;

import android.view.View;
import android.widget.Button;

class LineupVisitorTeamClickListener implements View.OnClickListener {
	final EventLineupFragment owner;
	final Button homeButton;
	final Button visitorButton;
	final int highlightColor;
	
	/**
	 * Takes the (home, visitor) buttons, the reverse of the home listener's argument order.
	 */
	LineupVisitorTeamClickListener(EventLineupFragment eventDetailsFragment, Button homeButton, Button visitorButton, int highlightColor) {
		owner = eventDetailsFragment;
		this.homeButton = homeButton;
		this.visitorButton = visitorButton;
		this.highlightColor = highlightColor;
	}

	@Override
	public void onClick(View view) {
		// A repeat click on the selected team is ignored, so no reload runs.
		if (owner.selectedTeamId != owner.visitorTeamId) {
			owner.setSelectedTeam(owner.visitorTeamId);
			homeButton.setBackgroundColor(0);
			visitorButton.setBackgroundColor(highlightColor);
		}
	}

}
