/*
 * Wraps a Google+ API client for one activity: connecting and disconnecting with the activity's
 * lifecycle, setting up a +1 button, and opening share dialogs. A share request made while
 * disconnected is parked in mAutoStartAfterConflictResolved and launched by onConnected; a failed
 * connection either starts its resolution at once or is kept until the next share attempt,
 * depending on mAutoResolveConnectionConflicts. The activity must forward onStart, onResume,
 * onStop, onDestroy and its activity results to the matching methods. initGooglePlus must run
 * first; before it, onStart and the share methods only log an error.
 */
package com.privania.android.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.PlusShare;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.ui.EventsBaseByDateActivity;

public class GooglePlusClientHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "GooglePlusClientHelper";

	/**
	 * Request code for the resolution screen started by startConnectionConflictResolution;
	 * handleActivityResult reconnects when it returns.
	 */
	private static final int RC_GOOGLE_PLUS_SIGN_IN = 541234547;
	/**
	 * Two +1 codes let handleActivityResult tell a +1 on the default URL apart from one on any
	 * other URL.
	 */
	private static final int RC_GOOGLE_PLUS_ONE_BUTTON = 123;
	private static final int RC_GOOGLE_PLUS_ONE_BUTTON_DEFAULT = 122; // button with the default url
	private static final int RC_GOOGLE_PLUS_SHARE_DIALOG = 2456;
	
	private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by onConnected and cleared on failure or suspension; showDialog launches a share intent
     * directly only while it is true.
     */
    private boolean mGooglePlusApiConnected = false;
    /**
     * True while a resolution screen is open, so a second one is not started; cleared when its
     * result arrives or its launch fails.
     */
    private boolean mIntentInProgress;
    
    private boolean mAutoResolveConnectionConflicts = false;
    /**
     * Share intent and request code waiting for a connection; onConnected launches them once and
     * resets both.
     */
    private Intent mAutoStartAfterConflictResolved;
    private int mRequestCodeAfterConflictResolved = -1;
    /**
     * Failed result kept when auto-resolution is off, so the next share attempt can resolve it.
     */
    private ConnectionResult mLastFailedConnectionResult;

    // Google+ share button
    private PlusOneButton mPlusOneButton;
    private int mGooglePlusOneResourceId;
    private String mGooglePlusOneUrl;

    public GooglePlusClientHelper(Activity activity) {
    	mActivity = activity;
    }

    public final void initGooglePlus() {
    	// Below API level 9 no client is built, so mGoogleApiClient stays null and later calls
    	// only log or skip.
    	if ( Build.VERSION.SDK_INT < 9 ) {
    		Log.e(TAG, "Google+ API does not support Android version 2.2 and earlier!");
    	}
    	else {
	    	mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
														.addConnectionCallbacks(this)
														.addOnConnectionFailedListener(this)
														.addApi(Plus.API)
														.addScope(Plus.SCOPE_PLUS_PROFILE)
														.build();
	
	    	// Google Plus button
	    	initPlusOneButton(null, R.id.plus_one_button_default);
    	}
    }
    
    public final boolean isGooglePlusInstalled(Context context) {
    	boolean availabe = false;

    	if ( Build.VERSION.SDK_INT >= 9) {
			
			int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			// SERVICE_VERSION_UPDATE_REQUIRED also counts as available, since the services are
			// present and only outdated.
			if ( errorCode == ConnectionResult.SUCCESS || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
				availabe = true;
			}
			else {
				Log.v(TAG, "GooglePlayServiceUtil errorCode: " + errorCode + ", errorMsg: " + GooglePlayServicesUtil.getErrorString(errorCode));
			}
    	}
		
    	return availabe;
    }

    private final String getDefaultPlusOneUrl() {
       return "https://market.android.com/details?id=com.privania.android";
    }
    
    public final void initPlusOneButton(String url, int viewResourceId) {
    	View view = null;
    	try {
    		// Any exception while reaching the content view is swallowed, leaving view null.
    		view = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    	} catch ( Exception e ) { }
    	
    	// When the content view can't be obtained, mPlusOneButton keeps any button found earlier,
    	// and that one is initialized below.
    	if ( view != null ) {
    		mPlusOneButton = (PlusOneButton) view.findViewById(viewResourceId);
    	}
    	
        if (mPlusOneButton != null) {
            int buttonRequestCode;
            
        	// A separate request code is used for the default url, so its result can be told apart
            if ( url == null ) {
            	url = getDefaultPlusOneUrl();
            }
        	
        	// Example: a null url becomes the default URL and gets code 122; any other URL gets
        	// code 123.
        	if ( url.equals( getDefaultPlusOneUrl() ) ) {
        		buttonRequestCode = RC_GOOGLE_PLUS_ONE_BUTTON_DEFAULT;
        	}
        	else {
        		buttonRequestCode = RC_GOOGLE_PLUS_ONE_BUTTON;
        	}
            
        	// Saved so onResume can initialize the same button with the same URL again.
        	mGooglePlusOneUrl = url;
        	mGooglePlusOneResourceId = viewResourceId;
        	
        	Log.v(TAG, "PlusOneButton found; url: " + url);
        	mPlusOneButton.initialize(url, buttonRequestCode);
        }
        else {
            Log.v(TAG, "PlusOneButton not found. ignore. resourceId: " + viewResourceId + ", url: " + url);
        }
    }
    
    public final void showGooglePlusShareDialog(String text, String url) {	
    	if ( mGoogleApiClient == null ) {
    		Log.e(TAG, "Google+ API Client has not been initialized! ");
    	}
    	else {
	        // The intent carries only text and a content URL; showDialog decides whether to launch
	        // it now or after connecting.
	        Intent shareIntent = new PlusShare.Builder(mActivity)
	    	        .setType("text/plain")						 		// "To share to a person by volume, this must be set to text/plain."
	    	        .setText(text)
	    	        .setContentUrl(Uri.parse(url))
	    	        .getIntent();
	    	
	        showDialog(shareIntent, RC_GOOGLE_PLUS_SHARE_DIALOG);
    	}
    }
    
    public final void showInteractiveGooglePlusShareDialog(String campaignUrl, String contentDeepLinkId, String text, String callToActionLabel) {
    	// campaignUrl serves as both the call-to-action and the content URL, and contentDeepLinkId
    	// as both deep link ids.
    	showInteractiveGooglePlusShareDialog(callToActionLabel, campaignUrl, contentDeepLinkId, campaignUrl, contentDeepLinkId, text);
    }
    
    public final void showInteractiveGooglePlusShareDialog(String campaignUrl, String contentDeepLinkId, String text) {
     	// Same as the four-argument form, with the fixed call-to-action label "OPEN".
     	showInteractiveGooglePlusShareDialog("OPEN" , campaignUrl, contentDeepLinkId, campaignUrl, contentDeepLinkId, text);
    }
    
    public final void showInteractiveGooglePlusShareDialog(String callToActionLabel, String callToActionUrl, String callToActionCLinkId, String contentUrl, String contentDeepLinkId, String text) {
    	
    	if ( mGoogleApiClient == null ) {
    		Log.e(TAG, "Google+ API Client has not been initialized! ");
    	}
    	else {
    		
    		Log.v(TAG, "callToAction: " + callToActionLabel);
    		Log.v(TAG, "actionUrl: " + callToActionUrl);
    		Log.v(TAG, "actionDeepLink: " + callToActionCLinkId);
    		Log.v(TAG, "contentUrl: " + contentUrl);
    		Log.v(TAG, "contentDeepLink: " + contentDeepLinkId);
    		Log.v(TAG, "text: " + text);
    		
	        PlusShare.Builder builder = new PlusShare.Builder(mActivity);
	        builder.addCallToAction(callToActionLabel, Uri.parse(callToActionUrl), callToActionCLinkId);
	        builder.setContentUrl(Uri.parse(contentUrl));
	        // Title, description and thumbnail are left null, so only the deep link id is set.
	        builder.setContentDeepLinkId(contentDeepLinkId, null, null, null);
	        builder.setText(text);
	        
	        Intent shareIntent = builder.getIntent();
	        
	        showDialog(shareIntent, RC_GOOGLE_PLUS_SHARE_DIALOG);
    	}
    }
    
    private void showDialog(Intent shareIntent, int requestCode) {
    	
    	if ( !mGooglePlusApiConnected ) {
    		// The request code stored is the share-dialog code whatever requestCode was passed;
    		// both callers pass that same code.
    		mAutoStartAfterConflictResolved = shareIntent;
	        mRequestCodeAfterConflictResolved = RC_GOOGLE_PLUS_SHARE_DIALOG;
	        
	        // A kept failure is resolved first; if its resolution can't start, the pending intent
	        // waits for a later successful connection.
	        if ( mLastFailedConnectionResult != null ) {
	        	startConnectionConflictResolution();
	        }
    		else {
	    		Log.v(TAG, "Connecting to Google+ API...");
	    		mGoogleApiClient.connect();
    		}
    	}
    	else {
    		mActivity.startActivityForResult(shareIntent, requestCode);
    	}	
    }
    
        /*
     * Google+ methods
     */
    
    // Lifecycle events

    public void onStart() {
		if ( mGoogleApiClient == null ) {
    		Log.e(TAG, "Google+ API Client has not been initialized! ");
		}
		else {
			Log.v(TAG, "Connecting to Google+ API...");
			mGoogleApiClient.connect();
		}
    }

    public void onResume() {
		if ( mGoogleApiClient != null ) {
			// After removePlusOneButton the saved url is null and the resource id 0, so the call
			// falls back to the default URL.
			Log.v(TAG, "GooglePlusClientHelper.onResume()");
			
			// force refresh of button
			initPlusOneButton(mGooglePlusOneUrl, mGooglePlusOneResourceId);
		}
    }
    
    public boolean handleActivityResult(int requestCode, int responseCode, Intent data) {

    	boolean handled = false;
   	
    	// Google Plus button response received
		if ( requestCode == RC_GOOGLE_PLUS_ONE_BUTTON ) {
			handled = true;
            Log.v(TAG, "PlusOneButton response received. responseCode: " + responseCode);
		}
    	// Google Plus button (default) response received
		else if ( requestCode == RC_GOOGLE_PLUS_ONE_BUTTON_DEFAULT ) {
			handled = true;
            Log.v(TAG, "PlusOneButton (default) response received. responseCode: " + responseCode);
            // A cancelled or failed default +1 returns here, so no preference is stored and the
            // button stays.
            if ( responseCode != Activity.RESULT_OK ) {
            	return handled;
            }
 
            // mActivity is null after onDestroy, so the application context is used to write
            // "gplusdef".
            PrivaniaPreferences.setBoolean(mActivity != null ? mActivity : Application.getAppContext(), "gplusdef", true);
           
            if (mActivity instanceof EventsBaseByDateActivity) {
            	
            	// remove the default button from the GUI
	    		removePlusOneButton();
	            ((EventsBaseByDateActivity)mActivity).removePlusOneDefault();
            }
		}
		// Google+ sign-in dialog response received
		else if (requestCode == RC_GOOGLE_PLUS_SIGN_IN ) {
			handled = true;
            Log.v(TAG, "Google+ dialog response received. responseCode: " + responseCode);
            
            mIntentInProgress = false; // Make sure to toggle to false...
            
            // Reconnecting after the resolution screen closes, whatever its result, yields a fresh
            // success or failure; the isConnecting check avoids a second connect.
            if ( !mGoogleApiClient.isConnecting() ) {
				Log.v(TAG, "Connecting to Google+ API...");
				mGoogleApiClient.connect();
			}
		}
		// Google+ share dialog response received
		else if ( requestCode == RC_GOOGLE_PLUS_SHARE_DIALOG ) {
			handled = true;
            Log.v(TAG, "Google+ share dialog response received. responseCode: " + responseCode);
		}
		
		return handled;
    }
    
    // *** Google+ CALLBACK handlers ***
    
    @Override
    public void onConnected(Bundle connectionHint) {

        Log.v(TAG, "Connected to Google+ API!");
        
        mGooglePlusApiConnected = true;
        // A stored failure no longer applies once connected, so showDialog won't try to resolve
        // it.
        mLastFailedConnectionResult = null;
        
        // After onDestroy mActivity is null, and the pending intent is then kept rather than
        // launched.
        if ( mAutoStartAfterConflictResolved != null && mActivity != null ) {
        	mActivity.startActivityForResult(mAutoStartAfterConflictResolved, mRequestCodeAfterConflictResolved);
        	mAutoStartAfterConflictResolved = null;
        	mRequestCodeAfterConflictResolved = -1;
        }
        
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	
    	mGooglePlusApiConnected = false;
        Log.v(TAG, "Connection to Google+ API failed!");
        Log.v(TAG, "Connection result: " + result.toString());
        
    	// With auto-resolution on, the resolution screen opens straight away; otherwise the result
    	// waits for showDialog or startConnectionConflictResolution.
    	if ( mAutoResolveConnectionConflicts ) {
    		startConnectionConflictResolution(result);
    	}
    	else {
    		Log.v(TAG, "Automatic connection conflict resolution is disabled.");
    		mLastFailedConnectionResult = result;
    	}
    }

    public void onStop() {
    	if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
    		Log.v(TAG, "Disconnecting from Google+ API");
    		mGoogleApiClient.disconnect();
        }
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
    	mGooglePlusApiConnected = false;
        
        // try to reconnect
        if ( mGoogleApiClient != null ) {
        	Log.v(TAG, "Connecting to Google+ API...");
    		mGoogleApiClient.connect();
        }
    }

    public void onDestroy() {
        Log.v(TAG, "GooglePlusClientHelper onDestroy()");

        // Dropping the activity makes onConnected skip pending launches and handleActivityResult
        // fall back to the application context.
        mActivity = null;
        mLastFailedConnectionResult = null;
        removePlusOneButton();
    }
    
    protected void removePlusOneButton() {
        
        // remove reference to button
        mPlusOneButton = null;
        mGooglePlusOneResourceId = 0;
        mGooglePlusOneUrl = null;
    }
    
    public void setAutoResolveConnectionConflicts(boolean autoResolve) {
    	mAutoResolveConnectionConflicts = autoResolve;
    }
    
    public void startConnectionConflictResolution() {

    	if ( mLastFailedConnectionResult != null ) {
    		startConnectionConflictResolution(mLastFailedConnectionResult);
    	}
    }
    
    private void startConnectionConflictResolution(ConnectionResult result) {
       	// Nothing happens while a resolution screen is already open or when the result has no
       	// resolution.
       	if ( !mIntentInProgress && result.hasResolution() ) {
       		Log.v(TAG, "Start connection conflict resolution");
       		
       		// Cleared before launching, so the same result is not resolved a second time.
       		mLastFailedConnectionResult = null;
       		
			try {
				mIntentInProgress = true;
				
				mActivity.startIntentSenderForResult(result.getResolution().getIntentSender(), RC_GOOGLE_PLUS_SIGN_IN, null, 0, 0, 0);
				
			} catch (IntentSender.SendIntentException e) {
				
				Log.e(TAG, "Connection conflict resolution failed!", e);
				
				// The intent was canceled before it was sent.  Attempt to connect to 
				// get an up to date ConnectionResult.
				mIntentInProgress = false;

				Log.v(TAG, "Connecting to Google+ API...");
	      		mGoogleApiClient.connect();

			}
    	}
    }
}
