/*
 * Popup that prompts an app update, displayable only when a stored preference holds a newer
 * version code than the running app. Its positive button opens the store listing, and both buttons
 * dismiss it. Recording a showing writes a counter value into the alert's database row.
 */
package com.privania.android.fragment.popup;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.api.entities.PrivaniaAlerts;

public class NewVersion extends PrivaniaAlert implements PrivaniaAlertPopup {
	
	/*
	 * (non-Javadoc)
	 * @see com.privania.android.fragment.popup.PrivaniaAlert#updatePrivaniaAlertDb()
	 */
	@Override
	public void updatePrivaniaAlertDb(){
		super.updatePrivaniaAlertDb();
		ContentValues cvs = new ContentValues();
		// Only open_num_last is updated, on the row chosen by the argument _id, with 0 used when
		// the key is missing.
		cvs.put("open_num_last", 3);
		Application.getPrivaniaContentResolver().update(PrivaniaAlerts.buildAlertUri(mArguments.getInt("_id", 0)), cvs, null, null);
	}
	
	@Override
	public boolean isDisplayable(){
		boolean displayable = false;
		// Without arguments the popup is never shown.
		if(mArguments != null){
			int currentAppVersion = Application.getApplicationVersion();
			int apiVersion = PrivaniaPreferences.getInt(Application.getAppContext(), "latest_android_version", -1);
			// Example: a preference of 42 and an app version of 40 give true, while equal versions
			// give false; the -1 default keeps it hidden for any app version of -1 or more.
			if(apiVersion > currentAppVersion){
				displayable = true;
			}
		}
		return displayable;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Resources resources = getActivity().getResources();
		setTitle(R.string.app_update_title);
		setContent(resources.getString(R.string.app_update_text));
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = super.onCreateView(inflater, container, savedInstanceState);
		Button positive = (Button)v.findViewById(R.id.positiveButton);
		Button negative = (Button)v.findViewById(R.id.negativeButton);
		positive.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				openMarket(v);
				
			}
		});
		positive.setText(R.string.app_update_btn);
		negative.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dismiss();
			}
		});
		// The buttons are set up above but only appear once the bar is made visible.
		v.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);
		
		return v;
	}
	
	public void openMarket(View v){
		// Any exception from starting the store, such as no app handling market: links, is
		// swallowed, and finally dismisses the dialog either way.
		try{
			Intent goToMarket = new Intent(Intent.ACTION_VIEW);
			goToMarket.setData(Uri.parse("market://details?id=com.privania.android"));
			startActivity(goToMarket);
		}catch(Exception e){
			//no market or play market
		}finally{
			dismiss();
		}
	}
}
