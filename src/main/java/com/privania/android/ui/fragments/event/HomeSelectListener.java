/*
 * Click handler for the home team button of FormationFragment. It selects the home pid in the
 * fragment and moves the highlight from the visitor button to the home button.
 */
package com.privania.android.ui.fragments.event;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

class HomeSelectListener implements View.OnClickListener {

    final FormationFragment owner;
    final Button awayButton;
    final Button homeButton;
    final int highlightColor;

    /**
     * Takes the away button before the home button, the reverse of AwaySelectListener's order.
     */
    HomeSelectListener(final FormationFragment owner, final Button awayButton, final Button homeButton, int highlightColor) {
        this.owner = owner;
        this.awayButton = awayButton;
        this.homeButton = homeButton;
        this.highlightColor = highlightColor;
    }

    @Override
    public void onClick(View v) {
        // Clicking the team that is already selected does nothing, so no needless reload happens.
        if (owner.selectedPid != owner.homePid) {
            owner.selectPid(owner.homePid);
            awayButton.setBackgroundColor(Color.TRANSPARENT);
            homeButton.setBackgroundColor(highlightColor);
        }
    }
}
