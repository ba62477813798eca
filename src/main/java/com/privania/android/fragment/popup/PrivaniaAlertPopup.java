package com.privania.android.fragment.popup;

import android.os.Bundle;

/**
 * Contract for popups: check isDisplayable(), then record the showing with updatePrivaniaAlertDb().
 */
public interface PrivaniaAlertPopup {
	public void updatePrivaniaAlertDb();
	public boolean isDisplayable();
	public void setPopupArguments(Bundle args);
}
