/*
 * Lineups section of the event profile: reads the event's lineup rows sorted by lineup type and
 * lays them out as two-name rows, adding a header each time the type changes. Its ApiLoader
 * requests the lineup with an extra query parameter and takes its cache age from the match status.
 */
package com.privania.android.fragment;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.entities.EventLineup;
import com.privania.android.api.network.Request;

import java.util.HashMap;
import java.util.Map;

public class EventProfileLineups extends EventProfileFragment {

	@Override
	public int getEventProfileType() {
		return EventProfileFragment.EVENT_PROFILE_TYPE_LINEUP;
	}

	@Override
	String getAnalyticsTrackerId() {
		return "/event/lineup";
	}
	
	@Override
	protected int getFragmentDataLoaderId() {
		return EventProfileFragment.LOADER_ID_LINEUP;
	}

	@Override
	public void generateContentView(Cursor cursor, ViewGroup contentView) {

		// Clears old rows, since each cursor delivery rebuilds the whole list.
		contentView.removeAllViews();
		cursor.moveToFirst();

		// TODO : check if this object can be a singleton
		LayoutInflater infalter = mHostActivity.getLayoutInflater();

		// Starting at -1 gives the first row a header; because rows are sorted by type, each type
		// gets one header. Example: types 1, 1, 3 give header, row, row, header, row.
		int  last_type_id = -1;

		while (!cursor.isAfterLast()) {

			
			if(last_type_id != cursor.getInt(2)){
				
				View lineupHeaderTmpView = infalter.inflate(
						R.layout.event_lineup_header, null);
				
				final TextView header_name = (TextView) lineupHeaderTmpView.findViewById(R.id.lineup_header_name);
				
				header_name.setText(getLineupType(cursor.getInt(2)));
				
				contentView.addView(lineupHeaderTmpView);
				
				last_type_id = cursor.getInt(2);
			}
			
		
			View lineupTmpView = infalter.inflate(
					R.layout.event_lineup_row, null);

			final TextView p1_name = (TextView) lineupTmpView
					.findViewById(R.id.lineup_t1_name);
			
			final TextView p2_name = (TextView) lineupTmpView
					.findViewById(R.id.lineup_t2_name);
			
			// A shirt number of 0 or less shows as a dash, as in "(-) Name", while 9 gives "(9)
			// Name". An empty name leaves that side blank whatever the number.
			int p1_shirt_num = cursor.getInt(6);
			int p2_shirt_num = cursor.getInt(10);
			
			String p1 = cursor.getString(3);
			String p2 = cursor.getString(7);
			
			if(!TextUtils.isEmpty(p1)){
				p1_name.setText("("+ (p1_shirt_num > 0 ? p1_shirt_num : "-")+") " + p1);	
			}else{
				p1_name.setText("");
			}
			if(!TextUtils.isEmpty(p2)){
				p2_name.setText("("+ (p2_shirt_num > 0 ? p2_shirt_num : "-")+") " + p2);
			}else{
				p2_name.setText("");
			}
			
			
			
			

			contentView.addView(lineupTmpView);

			cursor.moveToNext();

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> loader = null;

		// Sorting by lineup_type_id keeps rows of one type together, which the header logic in
		// generateContentView relies on.
		if (id == LOADER_ID_LINEUP) {
			loader = new CursorLoader(mHostActivity,EventLineup.buildUri(mEventId, false),
					EventLineup.EventLineupsQuery.PROJECTION, null, null,
					"lineup_type_id ASC");
			((CursorLoader) loader).setUpdateThrottle(2000);

		} else {
			loader = super.onCreateLoader(id, args);

		}

		return loader;
	}

	@Override
	protected void createApiLoader() {

		// Built once per event, as in the incidents section; a loader already held by the shared
		// manager is reused with its existing request.
		if (mApiLoader == null) {

			String resourceId = EventLineup.buildUri(mEventId, true)
					.toString();

			mApiLoader = Application.getApiLoaderManager()
					.getApiLoader(resourceId);

			if (mApiLoader == null) {
				mApiLoader = new ApiLoader(mHostActivity.getContentResolver(),
						this);
				mApiLoader.setId(resourceId);
				
				//This api request has custom params setted into this hash map  
				final Map<String, String> params = new HashMap<String, String>();
				params.put("type", "concat");
				
				final Request apiReq = new Request(EventLineup.buildUri(mEventId, true),EventLineup.getInstance(),params);

				// The cache age is 300 (5 * 60) for every status except "finished", which gets
				// 1800 (30 * 60).
				if(mStatusType.equalsIgnoreCase("notstarted")){
					apiReq.setMaxAge(5 * 60);
				}else if(mStatusType.equalsIgnoreCase("inprogress")){
					apiReq.setMaxAge(5 * 60);
				}else if(mStatusType.equalsIgnoreCase("finished")){
					apiReq.setMaxAge(30 * 60);
				}else{
					apiReq.setMaxAge(5 * 60);	
				}
	
				mApiLoader.setRequest(apiReq);
				
				Application.getApiLoaderManager().addApiLoader(mApiLoader);
			}

			mApiLoader.addListener(this);
		}
	}

	/**
	 * Turns a lineup type id into a localized heading. Ids 1 to 5, 7 to 10 and 13 each have their
	 * own string; any other id, including 6, falls back to position_name_6.
	 */
	private String getLineupType(int lineupId){
		String resp = "";
		Resources r = mHostActivity.getResources();
		
		switch(lineupId){
			case 1:
				resp = r.getString(R.string.position_name_1);
				break;
			case 2:
				resp = r.getString(R.string.position_name_2);
				break;
			case 3:
				resp = r.getString(R.string.position_name_3);
				break;
			case 4:
				resp = r.getString(R.string.position_name_4);
				break;
			case 5:
				resp = r.getString(R.string.position_name_5);
				break;
			case 7:
				resp = r.getString(R.string.position_name_7);
				break;
			case 8:
				resp = r.getString(R.string.position_name_8);
				break;
			case 9:
				resp = r.getString(R.string.position_name_9);
				break;
			case 10:
				resp = r.getString(R.string.position_name_10);
				break;
				
			case 13:
				resp = r.getString(R.string.position_name_13);
				break;
			default:
				resp = r.getString(R.string.position_name_6);				

		}
		
		return resp;
	}

}
