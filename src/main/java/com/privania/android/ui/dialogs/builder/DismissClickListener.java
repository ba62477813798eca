/*
 * Listener for the default Ok button added by DialogBuilder.build; a click only dismisses the
 * dialog.
 */
package com.privania.android.ui.dialogs.builder;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	
	final DialogBuilder builder;
	
	DismissClickListener(DialogBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
