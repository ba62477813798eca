/*
 * Button click listener that dismisses the dialog first and then reports onPositive to its
 * callback, which must be non-null.
 */
package com.privania.android.ui.dialogs;

import android.content.DialogInterface;

import com.privania.android.ui.dialogs.callbacks.DialogCallback;

final class PositiveButtonListener implements DialogInterface.OnClickListener {
	
	final DialogCallback callback;
	
	PositiveButtonListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Disappear
		dialog.dismiss();
		
		callback.onPositive();
	}
}
