/*
 * Incidents section of the event profile: reads the event's incidents from the content provider,
 * largest elapsed value first, and adds one inflated row per incident showing both sides' names,
 * the elapsed time and an icon for each side. It also sets up the ApiLoader that refreshes
 * incidents from the network, with a cache age chosen from the match status.
 */
package com.privania.android.fragment;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.entities.EventIncidents;
import com.privania.android.api.network.Request;

public class EventProfileIncidents extends EventProfileFragment {

	@Override
	public int getEventProfileType() {
		return EventProfileFragment.EVENT_PROFILE_TYPE_INCIDENTS;
	}

	@Override
	String getAnalyticsTrackerId() {
		return "/event/incidents";
	}
	
	@Override
	protected int getFragmentDataLoaderId() {
		return EventProfileFragment.LOADER_ID_INCIDENT;
	}

	@Override
	public void generateContentView(Cursor cursor, ViewGroup contentView) {

		// Rebuilds from scratch on each delivery, since the loader can deliver again after the
		// content changes.
		contentView.removeAllViews();
		cursor.moveToFirst();

		// TODO : check if this object can be a singleton
		LayoutInflater infalter = mHostActivity.getLayoutInflater();

		while (!cursor.isAfterLast()) {

			View incidentTmpView = infalter.inflate(
					R.layout.event_incident_list_item, null);

			final TextView p1_name = (TextView) incidentTmpView
					.findViewById(R.id.incidents_p1_name);
			final TextView p2_name = (TextView) incidentTmpView
					.findViewById(R.id.incidents_p2_name);
			final TextView elapsed = (TextView) incidentTmpView
					.findViewById(R.id.incidents_elapsed);
			final ImageView p1_type = (ImageView) incidentTmpView
					.findViewById(R.id.incidents_p1_type);
			final ImageView p2_type = (ImageView) incidentTmpView
					.findViewById(R.id.incidents_p2_type);

			p1_name.setText(cursor
					.getString(3));
			p2_name.setText(cursor
					.getString(11));
			// A value of 63 in column 7 is shown as 63'.
			elapsed.setText(cursor.getString(7)+"'");
			// Side 1 reads columns 5 and 6 and side 2 reads columns 9 and 8; the side number
			// changes the icon only for substitution codes.
			p1_type.setImageDrawable(getIncidentTypeDrawable(cursor.getInt(5),cursor.getInt(6),1));
			p2_type.setImageDrawable(getIncidentTypeDrawable(cursor.getInt(9),cursor.getInt(8),2));

			contentView.addView(incidentTmpView);

			cursor.moveToNext();

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> loader = null;

		// Handles only the incidents id; id 0 goes to the base class for the event row.
		if (id == LOADER_ID_INCIDENT) {
			loader = new CursorLoader(mHostActivity,EventIncidents.buildUri(mEventId, false),
					EventIncidents.EventIncidentsQuery.PROJECTION, null, null,
					"elapsed DESC");
			((CursorLoader) loader).setUpdateThrottle(2000);
		} else {
			loader = super.onCreateLoader(id, args);
		}

		return loader;
	}

	@Override
	protected void createApiLoader() {

		// Runs once per event because updateEventProfile clears mApiLoader; later cursor
		// deliveries reuse the loader without adding this listener again.
		if (mApiLoader == null) {

			String resourceId = EventIncidents.buildUri(mEventId, true)
					.toString();

			// The application-wide manager is keyed by the remote URI string, so a loader already
			// built for this event is reused with the request it was built with.
			mApiLoader = Application.getApiLoaderManager()
					.getApiLoader(resourceId);

			if (mApiLoader == null) {
				mApiLoader = new ApiLoader(mHostActivity.getContentResolver(),
						this);
				mApiLoader.setId(resourceId);
				final Request apiReq = new Request(EventIncidents.buildUri(mEventId, true),EventIncidents.getInstance());

				// The cache age comes from the status read in onLoadFinished: 1800 (30 * 60)
				// before the start, 0 in progress, 300 (5 * 60) when finished, and 60 for any
				// other status, including "unknown".
				if(mStatusType.equalsIgnoreCase("notstarted")){
					apiReq.setMaxAge(30 * 60 );
				}else if(mStatusType.equalsIgnoreCase("inprogress")){
					apiReq.setMaxAge(0);
				}else if(mStatusType.equalsIgnoreCase("finished")){
					apiReq.setMaxAge(5 * 60);
				}else{
					apiReq.setMaxAge(60);	
				}
	
				mApiLoader.setRequest(apiReq);
				
				Application.getApiLoaderManager().addApiLoader(mApiLoader);
			}

			mApiLoader.addListener(this);
		}
	}

	
	/**
	 * Maps an incident code and side to a drawable; any code not listed gets the none drawable.
	 * Example: code 20 gives subst_out on side 1 and subst_in on side 2, and code 32 does the
	 * reverse.
	 */
	private Drawable getIncidentTypeDrawable(int incidentType,int incidentSubType,int team){
		Drawable  d = null;
		
		switch(incidentType){
		
			//Incident types
			case 7:
			case 18:	
				d = getResources().getDrawable(R.drawable.goal_regular);
				break;
				
			case 8:
			case 12:
			case 28:
				d = getResources().getDrawable(R.drawable.goal_penalty);
				break;
				
			case 9:
			case 11:	
			case 19:
				d = getResources().getDrawable(R.drawable.goal_penalty_missed);
				break;
				
			case 10:
				d = getResources().getDrawable(R.drawable.goal_own);
				break;
		  
			case 14:
				d = getResources().getDrawable(R.drawable.yellow_card);
				break;
		
			case 15:
				d = getResources().getDrawable(R.drawable.yellow_card_2);
				break;

			case 16:
				d = getResources().getDrawable(R.drawable.red_card);
				break;
				
			case 20:
				if(team == 1){
					d = getResources().getDrawable(R.drawable.subst_out);	
				}else{
					d = getResources().getDrawable(R.drawable.subst_in);	
				}
				
				break;
				
			case 32:
				if(team == 2){
					d = getResources().getDrawable(R.drawable.subst_out);	
				}else{
					d = getResources().getDrawable(R.drawable.subst_in);	
				}
				break;
			default:
				d = getResources().getDrawable(R.drawable.none);
				break;
			}	
		
		
		return d;
	}
	
	
	

}
