/*
 * Forwards a click on the event follow button to the owning profile fragment as task 7.
 */
package com.privania.android.ui.fragments.event;

import android.view.View;

class EventFollowClickListener implements View.OnClickListener {
	final EventProfileFragment owner;
	
	EventFollowClickListener(EventProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.startTask(7);
	}

}
