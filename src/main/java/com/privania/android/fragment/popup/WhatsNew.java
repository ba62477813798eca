/*
 * Release-notes popup built from the whatsnew layout, displayable at any time.
 */
package com.privania.android.fragment.popup;

import android.os.Bundle;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.entities.PrivaniaAlerts;

public class WhatsNew extends PrivaniaAlert implements PrivaniaAlertPopup {
	
	/*
	 * (non-Javadoc)
	 * @see com.privania.android.fragment.popup.PrivaniaAlert#updatePrivaniaAlertDb()
	 */
	@Override
	public void updatePrivaniaAlertDb() {
		super.updatePrivaniaAlertDb();
		// Recording a showing deletes the alert row with the argument _id, or 0 if missing, where
		// the other popups update counters instead; setPopupArguments must have been called first.
		Application.getPrivaniaContentResolver().delete(PrivaniaAlerts.buildAlertUri(mArguments.getInt("_id", 0)), null, null);
	}
	
	@Override
	public boolean isDisplayable() {
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_whatsnew_title);
		setContentLayout(R.layout.whatsnew);
	}
}
