/*
 * Rating popup with four buttons: the top three ratings delete the alert row and open the store
 * listing, and the lowest deletes the row and just closes. Recording a showing raises the alert's
 * open count instead of deleting the row.
 */
package com.privania.android.fragment.popup;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.entities.PrivaniaAlerts;

public class Rate extends PrivaniaAlert  implements PrivaniaAlertPopup {
	/*
	 * (non-Javadoc)
	 * @see com.privania.android.fragment.popup.PrivaniaAlert#updatePrivaniaAlertDb()
	 */
	@Override
	public void updatePrivaniaAlertDb() {
		super.updatePrivaniaAlertDb();
		
		ContentValues cvs = new ContentValues();
		// Example: open_num 30 in the arguments stores 50; with the key missing, 25 + 20 stores
		// 45.
		cvs.put("open_num", mArguments.getInt("open_num", 25) + 20);
		cvs.put("open_num_last", 10);
		Application.getPrivaniaContentResolver().update(PrivaniaAlerts.buildAlertUri(mArguments.getInt("_id", 0)), cvs, null, null);

	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle(R.string.feedback_h1);
		setContentLayout(R.layout.rate);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// find buttons
		Button rate5 = (Button) v.findViewById(R.id.rate5);
		Button rate4 = (Button) v.findViewById(R.id.rate4);
		Button rate3 = (Button) v.findViewById(R.id.rate3);
		Button rate2 = (Button) v.findViewById(R.id.rate2);
		
		// Ratings 5, 4 and 3 all take the high path; only 2 takes the low one.
		rate5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				rateHigh(v);
			}
		});
		rate4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				rateHigh(v);
			}
		});
		rate3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				rateHigh(v);
			}
		});
		rate2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				rateLow(v);
			}
		});
		return v;
	}
	
	public void rateHigh(View v){
		// The row is removed before the store is opened, so it is gone even if starting the store
		// fails.
		deleteFromDatabase();
		// Failures from startActivity are swallowed, and finally dismisses the dialog either way.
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
	
	public void rateLow(View v){
		// The same deletion as the high path, without opening the store.
		deleteFromDatabase();
		dismiss();
	}
	
	
}
