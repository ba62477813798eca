/*
 * Forwards each received local broadcast's action and extras to its EventsScreen's
 * handleBroadcast, ignoring null intents.
 */
package com.privania.android.ui.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DateSelectReceiver extends BroadcastReceiver {

	final EventsScreen section;

	DateSelectReceiver(EventsScreen section) {
		super();
		this.section = section;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			section.handleBroadcast(intent.getAction(), intent.getExtras());
		}
	}

}
