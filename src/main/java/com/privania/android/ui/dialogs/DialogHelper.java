/*
 * Creates DialogBuilder instances preloaded with shared defaults held by a lazily created single
 * DialogHelper. It also builds two-button confirm dialogs whose buttons forward to a
 * DialogCallback. Builders are returned unshown, and callers call show on them.
 */
package com.privania.android.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.privania.android.ui.dialogs.builder.DialogBuilder;
import com.privania.android.ui.dialogs.builder.DialogDefaults;
import com.privania.android.ui.dialogs.callbacks.DialogCallback;

public class DialogHelper {
	
	private static DialogHelper instance = null;
	
	/**
	 * Shared defaults for every builder; while null, applyDefaults changes nothing and builders
	 * keep the initial DialogParams values.
	 */
	private DialogDefaults defaults;
	
	private DialogHelper() {
	
	}
	
	public static DialogHelper getInstance() {
		if(instance == null) {
			instance = new DialogHelper();
		}
		return instance;
	}
	
	public static DialogBuilder builder(Context context) {
		DialogBuilder builder = new DialogBuilder(context);
		applyDefaults(builder);
		return builder;
	}
	
	public static DialogBuilder buildConfirmDialog(Context context, Integer titleRes, CharSequence message, 
													final DialogCallback callback, int positiveRes, int negativeRes) {		
		// Defaults are applied first inside builder, so the title and message set here override
		// them; titleRes is unboxed and must not be null.
		DialogBuilder dialogBuilder = DialogHelper.builder(context)
													.setTitleRes(titleRes)
													.setMessage(message)
													.setButtonRes(DialogInterface.BUTTON_POSITIVE, positiveRes, 
																	new PositiveButtonListener(callback))
													.setButtonRes(DialogInterface.BUTTON_NEGATIVE, negativeRes, 
																	new NegativeButtonListener(callback));
		
		return dialogBuilder;
	}
	
	private static void applyDefaults(DialogBuilder builder) {
		DialogDefaults defaults = DialogHelper.getInstance().defaults;

		if(defaults != null) {
			builder.setTitleRes(defaults.getTitleRes())
					.setSelectedIndex(defaults.getSelectedIndex())
					.setMessageRes(defaults.getMessageRes())
					.setIconRes(defaults.getIconRes())
					.setCancelable(defaults.getCancelable())
					.setStyle(defaults.getStyle());
		}
	}
	

}
