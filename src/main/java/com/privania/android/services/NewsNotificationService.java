/*
 * Posts a notification for stored news rows with status 1. onCreate claims a static running flag
 * and a partial wake lock. onStartCommand starts an asynchronous query for those rows, newest
 * first, and onQueryComplete turns the first row into a notification Bundle with a tap action,
 * then stops the service. onDestroy clears the flag and releases the lock; both are static and so
 * are shared by every instance.
 */
package com.privania.android.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.api.entities.News;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.ui.phone.NewsItemActivity;
import com.privania.android.ui.tablet.NewsActivity;
import com.privania.android.util.NotificationHelper;

import java.util.Calendar;

public class NewsNotificationService extends Service
                                     implements NotifyingAsyncQueryHandler.AsyncQueryListener
{
	// service running
	private static Boolean mServiceRunning = false;
	
	// query handler
	protected NotifyingAsyncQueryHandler mQueryHandler;
	
	// wake lock
	private static PowerManager.WakeLock sWakeLock;
	
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) 
	{	
		// With no matching rows nothing is posted, but the service still stops itself below.
		if(cursor != null && cursor.getCount() >= 1)
		{
		    // num news
		    int numNews = cursor.getCount();
		    // move to first position
		    cursor.moveToFirst();
		    
		    Bundle notification = new Bundle();

		    Context context = Application.getAppContext();
		    
			// resources
		    final Resources r = getResources();
		    
		    // Sound and vibration come from user preferences; the sound is replaced by an empty
		    // string at night below.
		    String soundUri = PrivaniaPreferences.getString(Application.getAppContext(),
		    		                                      "notify_news_sound");
			boolean vibrate = PrivaniaPreferences.getBoolean(Application.getAppContext(), 
					                                       "notify_news_vibrate", 
					                                       false);
		    // disable sound durring night
			int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			
		    // The sound is kept for hours 9 through 21 inclusive: 21:59 gives hour 21 and keeps
		    // it, 22:00 gives 22 and is silent, 8:59 gives 8 and is silent.
		    if (hours <= 21 && hours >= 9)
		    {
		    	notification.putString("sound", soundUri);
		    }
		    else
		    {
		    	// silent notification sound
		    	notification.putString("sound", "");
		    }
		    
		    // The ticker, title and text below all read column 13 of the newest row, and notify_id
		    // is always 1.
		    notification.putBoolean("vibrate", vibrate);
		    
		    // ticker
		    notification.putString("ticker", cursor.getString(13));
		    // title
		    notification.putString("title", cursor.getString(13));
		    // text
		    notification.putString("text", cursor.getString(13));
		    
		    // timestamp
		    notification.putLong("timestamp", System.currentTimeMillis());
		    
		    // notify id
            notification.putInt("notify_id", 1);
            
		    /*
		     * PREHONEYCOMB
		     */
            boolean displayCompactView = r.getBoolean(R.bool.has_two_panes);
        	
            // The two-pane resource value picks which activity the notification opens; the intent
            // carries the newest row's id.
            PendingIntent notificationPendingIntents = getPendingIntentPreHoneycomb(context, notification, cursor, displayCompactView, numNews);
            
		    // set last news notify
		    PrivaniaPreferences.setLong(this, "pref_last_news_notify", System.currentTimeMillis());
		    
            // fire notification
            NotificationHelper.create(notification, notificationPendingIntents);
		}
		
	    if(cursor != null)
	    {
	    	cursor.close();
	    }
	    
	    // Reached whether or not a notification was posted, so each start runs one query and ends;
	    // onDestroy then frees the flag and the lock.
	    this.stopSelf();
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// False means the flag was already set by another instance, so a stop is requested for
		// this one.
		if(!setRunning(true))
		{
			this.stopSelf();
		}
		
		// acquire wake lock
		acquireWakeLock(this);
	}

	@Override
	public IBinder onBind(Intent arg0) 
	{
		// The service is only started, never bound; null refuses binding.
		return null;
	}
	
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{
	    // create query handler
	    if(mQueryHandler == null)
	    {	
	    	// Created once per instance and reused by later start commands; results come back to
	    	// onQueryComplete through this listener.
	    	mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
	    }
	    
	    // query selection
	    String querySelection = "status=?";
	    // The argument fills the ? placeholder, giving status = 1.
	    String querySelectionArgs[] = {String.valueOf(1)};
	    
	    mQueryHandler.startQuery(0, News.CONTENT_URI, 
	    		                 News.NewsQuery.PROJECTION,
	    		                 querySelection, querySelectionArgs,
	    		                 // order by
	    		                 "published DESC");
	    
	    // START_REDELIVER_INTENT asks the system to restart the service with the same intent if it
	    // is killed before it stops.
	    return START_REDELIVER_INTENT;
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Clears the static flag so a later start passes the check in onCreate.
		setRunning(false);
		
		releaseWakeLock();
	}
	
	
	/**
	 * Pre-Honeycomb bevor news activity
	 * 
	 * @param context
	 * @param notification
	 * @param cursor
	 * @param displayCompactView
	 * @param num
	 */
	private final PendingIntent getPendingIntentPreHoneycomb(Context context, 
			                                         Bundle notification, Cursor cursor,
			                                         boolean displayCompactView, int num)
	{
		// predefined intent
		Intent intent = new Intent();
		if(displayCompactView)
        {	
        	// Two-pane layouts open NewsActivity; all others open NewsItemActivity.
        	intent.setClass(context, NewsActivity.class);
        }
        else
        {	
        	intent.setClass(context, NewsItemActivity.class);
        }
		
		// default extras
		intent.putExtra("news_id", cursor.getInt(1));
		// news_id is read from column 1 of the row the cursor is on, which is the first row; these
		// two flags are passed to the opened activity.
		intent.putExtra("from_notify", true);
		intent.putExtra("track_open", true);
        
        // pending intent
        PendingIntent pendingIntent  = PendingIntent.getActivity(context,
        		                                                 0 /* no requestCode */,
        		                                                 intent,
        		                                                 PendingIntent.FLAG_CANCEL_CURRENT);
        
        // FLAG_CANCEL_CURRENT with request code 0 drops any earlier PendingIntent for the same
        // target, so a tap carries the latest news_id.
        return pendingIntent;
	}
	
	
	
	/**
	 * ! WAKE LOCK HELPER
	 */
	private static final synchronized void acquireWakeLock(Context context) 
	{
	    final PowerManager pm = (PowerManager) context.getApplicationContext()
	            .getSystemService(Context.POWER_SERVICE);

	    // Only one lock is created; calls made while it is held do nothing, so a single release
	    // frees it.
	    if (sWakeLock == null) 
	    {
	        // A partial wake lock keeps the CPU running while the screen is off.
	        sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	                "PrivaniaUpdatService");
	        
	        sWakeLock.acquire();
	    }
	}
	
	
	/**
	 * Release wake lock
	 */
	private static final synchronized void releaseWakeLock() 
	{
	    if (sWakeLock != null) 
	    {
	        sWakeLock.release();
	        
	        // Setting it to null lets the next acquire create a fresh lock.
	        sWakeLock = null;
	    }
	}
	
	
	
	/**
	 * Set service running; returns false if the service is already running
	 */
	public static final boolean setRunning(boolean run)
	{
		synchronized (mServiceRunning) 
		{
			// Returns false only when already running and asked to run again; clearing always
			// succeeds. With running false and run true the result is true and the flag is set;
			// with both true the result is false.
			if(mServiceRunning && run)
			{	
				return false;
			}
			else
			{	
				mServiceRunning = run;
				return true;
			}
		}
	}
}
