/*
 * Click handler for the visitor team button of FormationFragment. It switches the fragment to the
 * visitor's pid and moves the highlight color from the home button to the visitor button.
 */
package com.privania.android.ui.fragments.event;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

class AwaySelectListener implements View.OnClickListener {

    final FormationFragment owner;
    final Button homeButton;
    final Button awayButton;
    final int highlightColor;

    AwaySelectListener(final FormationFragment owner, final Button homeButton, final Button awayButton, int highlightColor) {
        this.owner = owner;
        this.homeButton = homeButton;
        this.awayButton = awayButton;
        this.highlightColor = highlightColor;
    }

    @Override
    public void onClick(View v) {
        // Clicking the team that is already selected does nothing, so no needless reload or
        // repaint happens.
        if (owner.selectedPid != owner.visitorPid) {
            owner.selectPid(owner.visitorPid);
            homeButton.setBackgroundColor(Color.TRANSPARENT);
            awayButton.setBackgroundColor(highlightColor);
        }
    }
}
