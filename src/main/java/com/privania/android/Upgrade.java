package com.privania.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.privania.android.api.entities.PrivaniaAlerts;
import com.privania.android.fragment.popup.NewVersion;
import com.privania.android.fragment.popup.Rate;
import com.privania.android.fragment.popup.WhatsNew;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.util.Helpers;

/**
 * Version-based migrations of stored settings, run on start.
 */
public class Upgrade {
	/** Run upgrade steps on start **/
	public static final void start(){
		Context context = Application.getAppContext();
		// "app_version" gives the baseline only the first time "app_v_update" is missing; a
		// missing "app_version" gives 0, so every upgrade step then runs.
		int regAppVersion = PrivaniaPreferences.getInt(context, "app_version", 0);
		int oldAppVersion = PrivaniaPreferences.getInt(context, "app_v_update", -1);
		if(oldAppVersion < 0){ //--first run of version tracking--
			oldAppVersion = regAppVersion;
			PrivaniaPreferences.setInt(context, "app_v_update", regAppVersion);
		}
		
		int currentAppVersion = Application.getApplicationVersion();
		if(currentAppVersion > oldAppVersion){
			doUpgrade(context, oldAppVersion, currentAppVersion);
			//Save new version number - updated!
			PrivaniaPreferences.setInt(context, "app_v_update", currentAppVersion);			
		}
		
		//Finally, check for a new version of privania application
		int apiVersion = PrivaniaPreferences.getInt(context, PrivaniaPreferences.PARAM_LATEST_ANDROID_VERSION, -1);
		// The alert row is inserted on every start for as long as the advertised version is newer
		// than the installed one.
		if(apiVersion > currentAppVersion){
			//Push alert to the database if user version is older than available version
			ContentResolver c = Application.getPrivaniaContentResolver();
			c.insert(PrivaniaAlerts.CONTENT_URI, generateAlertNewVersion());
		}
	}
	
	/** Get registered application version **/
	public static final int getAppRegVersion(Context context){
		return PrivaniaPreferences.getInt(context, "app_version", -1);
	}
	
	/** Apply upgrade steps for versions older than the stored one **/
	private static final void doUpgrade(Context context, int oldVersion, int newVersion){
		//Similar to onUpgrade from SQLiteHelper
		if(oldVersion < 7){
			//-> Move notification settings to the per-sport scheme
			updateNotificationSettings(context);
			//-> Clear standings cache 
			clearStandingsCache(context);
		}
		if(oldVersion < 12){
			saveDefaultTimeFormat(context);
		}
		if(oldVersion < 22){
			//---Setup table for alerts---
			setupPrivaniaAlertTable();
			saveNotifySettingForVideo(context);
			saveNewsLanguage(context);
		}		
		if(oldVersion < 26){
			// The "-1" default marks "never set"; a stored non-numeric value makes parseLong throw
			// and stops the upgrade.
			Long newsSettings = Long.parseLong(PrivaniaPreferences.getString(context, PrivaniaPreferences.PREF_NEWS,  "-1"), 10);
			PrivaniaPreferences.setBoolean(context, "notify_nw",  newsSettings >= 0L);
			// 86400000 is one day in milliseconds, 24 * 60 * 60 * 1000.
			if(newsSettings < 0L) PrivaniaPreferences.setString(context, PrivaniaPreferences.PREF_NEWS, "86400000");
			String androidLang = Helpers.getAndroidLanguage();
			// The news language is replaced only when it is still the "en" default, so a language
			// the user picked is kept.
			if((androidLang.equals("vi") || androidLang.equalsIgnoreCase("pt_br"))
				&& (PrivaniaPreferences.getString(Application.getAppContext(), "pref_news_language", "en").equals("en"))){
				
				String news_lg = Application.getAppContext().getResources().getString(R.string.news_language);
				PrivaniaPreferences.setString(Application.getAppContext(), "pref_news_language", news_lg);			
			}
		}
	}
	
	//Copy the old game notification settings into the per-sport settings
	private static final void updateNotificationSettings(Context context){
		// The defaults here match the old settings' defaults, so users who never changed them keep
		// the same behaviour under the per-sport keys.
		boolean live = PrivaniaPreferences.getBoolean(context, PrivaniaPreferences.PREF_GAME_LIVE, true);
		boolean start = PrivaniaPreferences.getBoolean(context, PrivaniaPreferences.PREF_GAME_BEGIN, true);
		boolean period = PrivaniaPreferences.getBoolean(context, PrivaniaPreferences.PREF_GAME_PERIOD, false);
		boolean end = PrivaniaPreferences.getBoolean(context, PrivaniaPreferences.PREF_GAME_END, true);
		boolean result = PrivaniaPreferences.getBoolean(context, PrivaniaPreferences.PREF_GAME_RESULT, true);
		saveNotifySetting(context, "to", live, start, period, end, result);
		saveNotifySetting(context, "te", live, start, period, end, result);
		saveNotifySetting(context, "g", live, start, period, end, result);		
	}
	
	private static final void clearStandingsCache(Context context){
		PrivaniaPreferences.clearCache(context, "standing");
	}

	//Save notification settings for one sport	
	public static final void saveNotifySetting(Context context, String name, boolean live, boolean begin, boolean period, boolean end, boolean result){
		PrivaniaPreferences.setBoolean(context, "notify_"+name, live);
		PrivaniaPreferences.setBoolean(context, "notify_"+name+"_result", result);
		PrivaniaPreferences.setBoolean(context, "notify_"+name+"_begin", begin);
		PrivaniaPreferences.setBoolean(context, "notify_"+name+"_period", period);
		PrivaniaPreferences.setBoolean(context, "notify_"+name+"_end", end);		
	}

	//Save the news language and reset the news setting if it differs from the play language
	public static final void saveNewsLanguage(Context context){
		//Get previously saved news language
		String news_lg = PrivaniaPreferences.getString(context,  "pref_news_language", null);
		if(news_lg == null){
			//Nothing saved yet, store the default language
			news_lg = context.getResources().getString(R.string.news_language);
			PrivaniaPreferences.setString(Application.getAppContext(), "pref_news_language", news_lg);
		}

		String user_lg = context.getResources().getString(R.string.google_play_language);
		// The news setting is reset to one day only when the play language differs from the news
		// language, ignoring case.
		if(user_lg != null && !user_lg.equalsIgnoreCase(news_lg)){
			PrivaniaPreferences.setString(context, PrivaniaPreferences.PREF_NEWS, "86400000");
		}
	}
	
	//Default video notification settings
	public static final void saveNotifySettingForVideo(Context context){
		//Disable video notifications for "to", enable for "te" and "g"
		PrivaniaPreferences.setBoolean(context, "notify_to_video", false);	
		PrivaniaPreferences.setBoolean(context, "notify_te_video", true);	
		PrivaniaPreferences.setBoolean(context, "notify_g_video", true);	
	}
	
	public static final void saveDefaultTimeFormat(Context context){
		//Store the default value of the time format setting
		PrivaniaPreferences.setBoolean(context, "use_24h_format", Application.getAppContext().getResources().getBoolean(R.bool.def_use_24h_format));
	}
	
	/** Setup ALERT table; Create alert_rate, etc. **/
	public static final void setupPrivaniaAlertTable(){
		setupPrivaniaAlertTable(true);
	}
	
	/** Setup ALERT table; Create alert_rate, etc. **/
	public static final void setupPrivaniaAlertTable(boolean newInstall){
		ContentResolver c = Application.getPrivaniaContentResolver();
		ContentValues cvs[] = new ContentValues[newInstall ? 1 : 2];
		cvs[0] = generateAlertRate();
		if(!newInstall) cvs[1] = generateAlertWhatsNew();
		c.bulkInsert(PrivaniaAlerts.CONTENT_URI, cvs);
	}
	
	/** Generate set of values for alert_rate **/
	private static final ContentValues generateAlertRate(){
		ContentValues cv = new ContentValues();
	    boolean rated = PrivaniaPreferences.getBoolean(Application.getAppContext(), "rated", false);
		cv.put("alert_type", "alert_rate");
		cv.put("open_num", 10);
		cv.put("open_num_last", 5);
		cv.put("priority", 3);
		cv.put("class_name_open", Rate.class.getName());
		cv.put("class_name_show", PrivaniaActivity.getActivityInstance(1).getName());
		// Status 2 stores the alert as already consumed for users who have rated, 1 leaves it
		// active.
		cv.put("status", rated ? 2 : 1); //Activated if not rated - otherwise consumed already
		return cv;
	}
	
	/** Generate set of values for alert_whatsnew **/
	private static final ContentValues generateAlertWhatsNew(){
		ContentValues cv = new ContentValues();
		cv.put("alert_type", "alert_whatsnew");
		cv.put("open_num", 0);
		cv.put("open_num_last", 0);
		cv.put("priority", 1);
		cv.put("class_name_open", WhatsNew.class.getName());
		cv.put("class_name_show", "");
		cv.put("status", 1);
		return cv;
	}
	
	/** Generate set of values for newversion **/
	private static final ContentValues generateAlertNewVersion(){
		ContentValues cv = new ContentValues();
		cv.put("alert_type", "alert_newversion");
		cv.put("open_num", 0);
		cv.put("open_num_last", 0);
		cv.put("priority", 0);
		cv.put("class_name_open", NewVersion.class.getName());
		cv.put("class_name_show", "");
		cv.put("status", 1);
		return cv;		
	}
}
