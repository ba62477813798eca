/*
 * Base popup dialog that holds the arguments given to setPopupArguments. By default it is always
 * displayable, records nothing and can delete its alert row.
 */
package com.privania.android.fragment.popup;

import android.os.Bundle;

import com.privania.android.Application;
import com.privania.android.api.entities.PrivaniaAlerts;
import com.privania.android.fragment.DialogBaseFragment;

public abstract class PrivaniaAlert extends DialogBaseFragment implements PrivaniaAlertPopup {
	
	protected Bundle mArguments;
	public PrivaniaAlert(){}
	
	/*
	 *  @see com.privania.android.fragment.popup.PrivaniaAlertPopup#updatePrivaniaAlertDb()
	 */
	
	@Override
	public void updatePrivaniaAlertDb(){
		
	}
	
	/*
	 *  @see com.privania.android.fragment.popup.PrivaniaAlertPopup#isDisplayable()
	 */
	@Override
	public boolean isDisplayable(){
		return true;
	}
	
	/*
	 *  @see com.privania.android.fragment.popup.PrivaniaAlertPopup#setPopupArguments(Bundle)
	 */
	@Override
	public final void setPopupArguments(Bundle arguments){
		// Final, so every subclass reads the same mArguments field in its database updates.
		this.mArguments = arguments;
	}

	public void deleteFromDatabase(){
		if(mArguments != null){
			// Without arguments nothing is deleted; otherwise it removes the row with the argument
			// _id, or 0 if the key is missing.
			Application.getPrivaniaContentResolver().delete(PrivaniaAlerts.buildAlertUri(mArguments.getInt("_id", 0)), null, null);
		}
	}
}
