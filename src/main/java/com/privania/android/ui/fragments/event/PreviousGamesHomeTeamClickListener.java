/*
 * Selects the home team on the previous-games screen when its button is pressed, and moves the
 * highlight from the visitor button to the home button.
 */
package com.privania.android.ui.fragments.event;

import android.view.View;
import android.widget.Button;

class PreviousGamesHomeTeamClickListener implements View.OnClickListener {
	final EventPreviousGamesFragment owner;
	final Button homeButton;
	final Button visitorButton;
	final int highlightColor;
	
	PreviousGamesHomeTeamClickListener(EventPreviousGamesFragment owner, Button visitorButton, Button homeButton, int highlightColor) {
		this.owner = owner;
		this.homeButton = homeButton;
		this.visitorButton = visitorButton;
		this.highlightColor = highlightColor;
	}

	@Override
	public void onClick(View view) {
		// A repeat click on the selected team is ignored, so no reload runs.
		if (owner.selectedTeamId != owner.homeTeamId) {
			owner.setSelectedTeam(owner.homeTeamId);;
			// Color 0 is fully transparent, which clears the old highlight.
			visitorButton.setBackgroundColor(0);
			homeButton.setBackgroundColor(highlightColor);
		}
	}

}
