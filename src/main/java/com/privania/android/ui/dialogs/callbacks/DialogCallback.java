/*
 * Receives confirm dialog results, called after the dialog is dismissed.
 */
package com.privania.android.ui.dialogs.callbacks;

public interface DialogCallback {

	void onPositive();
	
	void onNegative();
	
}
