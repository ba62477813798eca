/*
 * Holds a button label together with the click listener run for it; both fields are final.
 */
package com.privania.android.ui.dialogs.builder;

import android.content.DialogInterface;

public class DialogButton {

	public final CharSequence text;
	public final DialogInterface.OnClickListener listener;
	
	public DialogButton(CharSequence text, DialogInterface.OnClickListener listener) {
		this.text = text;
		this.listener = listener;
	}
	
}
