/*
 * Routes an incoming app link or Google+ deep link to the screen it names, or to the main screen,
 * and then finishes itself without animation. onCreate picks a target from the link's path and
 * writes it into mNextActivityIntent. An event link is followed only once the event is known to
 * exist: it is first checked in the local database through a cursor loader and, if absent there,
 * fetched from the server through a shared ApiLoader. Every path ends in finishApplink, which
 * launches whatever mNextActivityIntent holds at that moment, so each fallback first overwrites
 * its class with the main activity.
 */
package com.privania.android.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import bolts.AppLinks;
import com.google.android.gms.plus.PlusShare;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.Events;
import com.privania.android.api.network.Request;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.ui.content.ContentType;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events (and other) applink handler activity.
 * 
 */
public class ApplinkActivity extends PrivaniaActivity implements ApiLoaderListener {
	
	/**
	 * Stays null until the local lookup comes back empty, so a non-null value also means the
	 * server has already been asked for this event.
	 */
	protected ApiLoader mApiLoader;
    private static final int LOADER_ID_EVENT_LOADER = 1;
	private static final String PARAM_APPLINK_TYPE = "applink_type";
	/**
	 * Target intent that onCreate builds up and finishApplink launches; its extras, such as "eid",
	 * are also handed to the cursor loader as arguments.
	 */
	private Intent mNextActivityIntent = new Intent();
	
    // Server call completed...
	@Override
    public void onApiLoaderStatusChange(ApiLoader apiLoader, Status status) {
		
		// READY launches the event intent prepared in onCreate; ERROR first switches the target to
		// the main screen and then launches it.
		if (status == Status.READY) {
			finishApplink();
		}
		else if (status == Status.ERROR) {
			
			setHomeIntent(mNextActivityIntent);
			finishApplink();
			
		}	
    }
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        
		if (id == LOADER_ID_EVENT_LOADER) {
    		Events events = new Events();
    		// Queries the single event whose id came from the link; 0 is used when "eid" is
    		// missing from the arguments.
    		Uri uri = events.buildEventsUri(String.valueOf(args.getInt("eid", 0)), false);
    		loader = new CursorLoader(this, uri,
    				MatchEventsProjection.eventProjection,
    				null, // no selection
    				null,
    				"start_ts ASC"); 
            // Delivers at most one reload per 250 ms while the underlying content keeps changing.
            loader.setUpdateThrottle(250L);
		}
		return loader;
	}
	
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// A row found locally means the event can be opened right away without a server call.
		if ( data != null && data.getCount() > 0 ) {
			finishApplink();
		}
		else {
			
			// call server if not called yet		
			if ( mApiLoader != null ) {
				// The server was already called and the data is still empty, so the event is given
				// up and the main screen opens instead of calling again.
				setHomeIntent(mNextActivityIntent);
				finishApplink();
			}
			else {
				createApiLoader();
				
   	            // Without a loader or a network connection the event can't be fetched, so the main
   	            // screen is the fallback.
   	            if (mApiLoader != null && isNetworkConnected(false)) {
   	                mApiLoader.execute();
   	            }
   	            else {
   	    			setHomeIntent(mNextActivityIntent);
   	    			finishApplink();
   	            }
			}
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       
		// Zero transitions and no window animation keep this pass-through screen from being seen.
		overridePendingTransition(0, 0);
		getWindow().setWindowAnimations(0);
		
        setContentView(R.layout.privania_applink);
        
		Intent nextActivityIntent = getIntent();
      
        // parse applink if it exists
		String appLinkAction = null;
        // The Bolts AppLinks target URL takes priority; the Google+ deep link id below is read
        // only when there is none.
        Uri applinkData = AppLinks.getTargetUrlFromInboundIntent(this, nextActivityIntent);
		boolean setLoader = false;

		mNextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		mNextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		
		mNextActivityIntent.putExtra("from_applink", true);
		
        // parse google plus sign on deep link if it exists
        if ( applinkData == null ) {
            String deepLinkId = PlusShare.getDeepLinkId(nextActivityIntent);
            if (!TextUtils.isEmpty(deepLinkId)) {
            	applinkData = Uri.parse(deepLinkId);
            }
        }
		
		// without a session open the start screen (login) first
		if ( !SessionManager.getInstance().isLoggedIn() ) {
			// Without a login the link is not parsed at all and the launcher screen opens,
			// whatever the link named.
			mNextActivityIntent.setClass(this, LauncherActivity.class); // set to startscreen activity to allow loading
		}
		else if (applinkData != null) {
			
	   	      // Example: path "/events/123" gives segments ["events", "123"] and opens event 123;
	   	      // "/events" has one segment and opens home; "/events/abc" fails the digit check and
	   	      // opens home.
	   	      List<String> params = applinkData.getPathSegments();
		      int paramCount = params.size();

			  if ( paramCount <= 1 ) {
				  setHomeIntent(mNextActivityIntent);
			  }
		      else if ( paramCount >= 2 ) {
			         
		         appLinkAction = params.get(0);

		         // Only "events" links with a numeric id are handled; any other link opens home.
		         if ( "events".equals(appLinkAction) && TextUtils.isDigitsOnly(params.get(1)) ) {
		        	 appLinkAction = params.get(1);
		        	 prepareEventIntent(mNextActivityIntent, appLinkAction);
		     		 setLoader = true; // we still need to test DB
		         }
		         else {
		        	 setHomeIntent(mNextActivityIntent);
		         }
		         
		      }
		      else {
				 setHomeIntent(mNextActivityIntent);
			  }
		}
		else {
			
			setHomeIntent(mNextActivityIntent);
			
		}
		
		// setLoader is true only for an event link, whose type extra prepareEventIntent has just
		// set to "event".
		if ( setLoader ) {
			
			String intentType = mNextActivityIntent.getStringExtra(PARAM_APPLINK_TYPE);

	        if ( "event".equals(intentType) ) {
	        	Log.v("PrivaniaFB", "loader inditas");
	           	// The extras bundle carries "eid", which onCreateLoader reads back to build the
	           	// query.
	           	getSupportLoaderManager().initLoader(LOADER_ID_EVENT_LOADER, mNextActivityIntent.getExtras(), this);
	        }
			else {
				setHomeIntent(mNextActivityIntent);
				setLoader = false;
			}
		}
        
		// Links that need no lookup finish here at once; event links finish later from
		// onLoadFinished or the server callback.
		if ( !setLoader ) {
			finishApplink();
		}
    }
	
	private void finishApplink() {

		// Calling finish() after startActivity drops this screen from the back stack, so Back does
		// not return to it.
		startActivity(mNextActivityIntent);
		
		finish();
		
		overridePendingTransition(0, 0);
	}

	@Override
	protected String getAdsTrackingId() {
		return null; // return none so that no ads are displayed for applink
	}

	@Override
	protected void loadPrivaniaAlert() { }

	@Override
	protected void homeNavigation() {
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	protected void attachMopubBanner() {
	}

	@Override
	protected boolean isInterstitialDisplayable() {
		return false;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The intent is dropped here, so the shared server call must not call back into this activity.
        if ( mApiLoader != null ) {
            mApiLoader.removeListener(this);
        }
        mNextActivityIntent = null;
    }
	
    private final void prepareEventIntent(Intent intent, String applinkData) {
     	Log.v("PrivaniaFB", "event intent ok");
        // Two-pane layouts show the event in the main screen's second pane; single-pane layouts
        // open the event screen itself.
        if (getResources().getBoolean(R.bool.has_two_panes)) {
            intent.setClass(this, MainActivityTablet.class);
            intent.putExtra("sec_cnt_type", ContentType.EVENT.getCode());
	        intent.putExtra("applink", true);
        }
        else {
            intent.setClass(this, EventActivityPhone.class);
        }
        // onCreate passes only an id segment made of digits.
        intent.putExtra("eid", Integer.valueOf(applinkData));
        intent.putExtra("track_open", true);
        // onCreate checks this value before it starts the cursor loader.
        intent.putExtra(PARAM_APPLINK_TYPE, "event");        
    }
	
    private final void setHomeIntent(Intent intent) {
        // setClass replaces any target chosen earlier but keeps the extras already put on the
        // intent.
        intent.setClass(this, SystemFragmentHost.getMainActivityClass());
   }
    
   /**
    * Prepares the ApiLoader for server calls.
    */
   private final void createApiLoader() {
   	
       // Create loader for API calls
       if ( mApiLoader == null ) {
       	
       	Events events = new Events();
   		// Passing true here, where onCreateLoader passes false, builds the server form of the
   		// events URI; its string also keys the shared loader.
   		Uri baseUri = events.buildEventsUri(String.valueOf(mNextActivityIntent.getIntExtra("eid", 0)), true);
       	String key = baseUri.toString();
       	
           // A loader already registered under the same key is reused, so repeated links to one
           // event share one server request.
           mApiLoader = Application.getApiLoaderManager().getApiLoader(key);
           if ( mApiLoader == null ) {
               mApiLoader = new ApiLoader(getContentResolver(), this);
               mApiLoader.setId(key);
               Map<String, String> parameters = new HashMap<String, String>();
               Request request = new Request(baseUri, events, parameters);
               request.setMaxAge(300);
               mApiLoader.setRequest(request);
               Application.getApiLoaderManager().addApiLoader(mApiLoader);
           }
           
           // The listener is added for both new and reused loaders; onDestroy removes it again.
           mApiLoader.addListener(this);
       }
   }
}
