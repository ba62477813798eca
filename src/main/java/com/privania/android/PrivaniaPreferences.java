/*
 * Wraps one app-private SharedPreferences file with typed static getters and setters, and defines
 * the key names stored there along with tracking labels. Each setter opens its own editor and
 * commits a single value, while getters fall back to false, 0, 0L or null when the key is absent.
 * The two clearCache methods collect removals in one editor and commit them once: one drops URL
 * keys whose stored int expiry has passed, the other drops every key containing a substring. The
 * class holds no state of its own; every call reads the file through the Context it is given.
 */
package com.privania.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.privania.android.util.Helpers;

import java.util.Map;

public class PrivaniaPreferences {
	/**
	 * getPreferences opens the file by this name, so changing it leaves every value saved under
	 * the old name unreachable.
	 */
	public static final String PREFERENCES_NAME = "privania_settings";

	public static final String PARAM_TRACK_OPEN = "track_open";
	public static final String PARAM_START_FROM_WIDGET = "sf_widget";
  public static final String PARAM_FROM_NOTIFICATION = "from_notify";
	public static final String PARAM_FROM_APPLINK = "from_applink";
	public static final String PARAM_USER_LANGUAGE = "user_lang";
	public static final String PARAM_LATEST_ANDROID_VERSION = "latest_android_version";
	public static final String PARAM_ADS_REMOVED_TS = "ads_removed_ts";
	public static final String PARAM_BLOCK_MADVERTISE = "blck_madvertise";
	public static final String PARAM_PLUS1ED = "plus1ed";
	//Initialize Ads
	public static final String PARAM_ADS_STATUS = "ads_status";
	public static final String RELOAD_USER_EVENTS = "reload_user_events";
	public static final String TRACK_CATEGORY_INAPP_PURCHASE = "InApp Purchase";
	public static final String TRACK_ACTION_INIT = "init";
	public static final String TRACK_ACTION_REQUEST = "request";
	public static final String TRACK_ACTION_SUCCEED = "succeed";
	public static final String TRACK_ACTION_FAILED = "failed";

	public static final String TRACK_CATEGORY_ADS = "Advertisements";
	public static final String TRACK_LABEL_MADVERTISE = "madvertise";
	public static final String TRACK_LABEL_ADMOB = "admob";

	public static final String TRACK_CATEGORY_REMOVEADS = "remove_ads";
	public static final String TRACK_ACTION_CANCEL = "cancel";

	public static final String TRACK_LABEL_MENU = "menu";
	public static final String TRACK_LABEL_BUTTON = "button";
	public static final String TRACK_LABEL_POPUP = "popup";
	// Credits
	public static final String TRACK_ACTION_CREDITS_EARNED = "credits_earned";
	public static final String TRACK_ACTION_CREDITS_SPEND = "credits_spend";
	public static final String TRACK_ACTION_CREDITS_SPENT = "credits_spent";
	public static final String TRACK_ACTION_SHOW_OFFERWALL = "show_offerwall";
	// in-app
	public static final String TRACK_ACTION_PURCHESE_ADS = "advertisement";
	public static final String TRACK_ACTION_NOTENOUGH_CREDITS = "notenough_credits";	
	
	// G+
	public static final String PREF_PLUS_DEFAULT_OK = "gplusdef";
	// NEWS
	public static final String PREF_NEWS = "notify_news";
	
	
	/**
	 * Each per-sport group follows the pattern "notify_" + sport + suffix, which
	 * Upgrade.saveNotifySetting builds by concatenation, so these literals must stay in step with
	 * it.
	 */
	public static final String PREF_NOTIFY_TO = "notify_to";
	public static final String PREF_NOTIFY_TO_RESULT = "notify_to_result";
	public static final String PREF_NOTIFY_TO_BEGIN = "notify_to_begin";
	public static final String PREF_NOTIFY_TO_PERIOD = "notify_to_period";
	public static final String PREF_NOTIFY_TO_END = "notify_to_end";
		
	public static final String PREF_NOTIFY_TE = "notify_te";
	public static final String PREF_NOTIFY_TE_RESULT = "notify_te_result";
	public static final String PREF_NOTIFY_TE_BEGIN = "notify_te_begin";
	public static final String PREF_NOTIFY_TE_PERIOD = "notify_te_period";
	public static final String PREF_NOTIFY_TE_END = "notify_te_end";
		
	public static final String PREF_NOTIFY_G = "notify_g";
	public static final String PREF_NOTIFY_G_RESULT = "notify_g_result";
	public static final String PREF_NOTIFY_G_BEGIN = "notify_g_begin";
	public static final String PREF_NOTIFY_G_PERIOD = "notify_g_period";
	public static final String PREF_NOTIFY_G_END = "notify_g_end";
	
	public static final String PREF_LAST_INTERSTITIAL = "last_int_ban";
	public static final String PREF_NEXT_INTERSTITIAL = "next_int_ban";
	
	/**
	 * These keys are still read by Upgrade.updateNotificationSettings, which copies the old game
	 * values into the per-sport keys above.
	 */
	@Deprecated
	public static final String PREF_UPDATE_INTERVAL = "notify_update_interval";
	@Deprecated
	public static final String PREF_GAME_VIDEO = "notify_game_video";
	@Deprecated
	public static final String PREF_GAME_BEGIN = "notify_game_begin";
	@Deprecated
	public static final String PREF_GAME_PERIOD = "notify_game_period";
	@Deprecated
	public static final String PREF_GAME_RESULT = "notify_game_result";
	@Deprecated
	public static final String PREF_GAME_END = "notify_game_end";
	@Deprecated
	public static final String PREF_GAME_LIVE = "update_live";
	
	/**
	 * MODE_PRIVATE keeps the file readable only by this app; each call asks the Context again
	 * rather than caching the instance here.
	 */
	private static final SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Every call returns a fresh editor, and nothing it holds is persisted until commit is called
	 * on that same editor.
	 */
	private static final Editor getEditor(Context context){
		SharedPreferences prefs = PrivaniaPreferences.getPreferences(context); 
		Editor e = prefs.edit();
		return e;
	}
	
	/** Save integer value to Android shared preferences **/
	public static final void setInt(Context context, String name, int value){		
		Editor e = getEditor(context);
		e.putInt(name, value);
		// commit writes synchronously, so the value is on disk by the time the setter returns.
		e.commit();
	}
	
	/** Save long value to Android shared preferences **/
	public static final void setLong(Context context, String name, long value){		
		Editor e = getEditor(context);
		e.putLong(name, value);
		e.commit();
	}
	
	/** Save string value to preferences **/
	public static final void setString(Context context, String name, String value){		
		Editor e = getEditor(context);
		// Android treats a null value as a removal, which is how PrivaniaSession.clearSession
		// erases its string keys.
		e.putString(name, value);
		e.commit();
	}

	/** Save boolean value to preferences **/
	public static final void setBoolean(Context context, String name, boolean value){		
		Editor e = getEditor(context);
		e.putBoolean(name, value);
		e.commit();
	}

	/** Check if value already exists **/
	public static final boolean contains(Context context, String name){
		SharedPreferences prefs = getPreferences(context);
		return prefs.contains(name);
	}
	
	/** Get boolean value from preferences **/
	public static final boolean getBoolean(Context context, String name){
		// Absent keys read as false.
		return getBoolean(context, name, false);
	}
	
	/** Get boolean value from preferences **/
	public static final boolean getBoolean(Context context, String name, boolean defValue){
		SharedPreferences prefs = getPreferences(context);
		return prefs.getBoolean(name, defValue);
	}

	/** Get integer value from preferences **/
	public static final int getInt(Context context, String name){
		return getInt(context, name, 0);
	}
	
	/** Get integer value from android shared preferences **/
	public static final int getInt(Context context, String name, int defValue){
		SharedPreferences prefs = getPreferences(context);
		// Android throws ClassCastException if the key was stored with a different type, such as a
		// boolean.
		return prefs.getInt(name, defValue);
	}
	
	/** Get long value from android shared preferences **/
	public static final long getLong(Context context, String name){
		return getLong(context, name, 0L);
	}
	
	/** Get long value from android shared preferences **/
	public static final long getLong(Context context, String name, long defValue){
		SharedPreferences prefs = getPreferences(context);
		return prefs.getLong(name, defValue);
	}

	/** Returns string value from preference or null if not exists **/
	public static final String getString(Context context, String name){
		// Absent keys read as null, so callers must check the result before using it.
		return getString(context, name, null);
	}

	/** Returns string value from preference or null if not exists **/
	public static final String getString(Context context, String name, String defValue){
		SharedPreferences prefs = getPreferences(context);
		return prefs.getString(name, defValue);
	}

	/** Clear expired url caches **/
	public static final void clearCache(Context context){
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		
		// The current time is compared against the int expiry stored as each URL key's value.
		int now = Helpers.getUnixTime();
		// getAll returns a snapshot, and removals are queued on the editor rather than applied to
		// this map, so iterating while removing is sound.
		Map<String, ?> keys = prefs.getAll();
		for(Map.Entry<String, ?> entry : keys.entrySet()){
			String key = entry.getKey();
			if(key.toLowerCase().startsWith("http://")){
				// The expiry is read as an int with a default of 0. For example, an expiry of 1000
				// with now at 1500 is removed, while an expiry equal to now is kept.
				int expires = getInt(context, key, 0);
				if(expires < now){
					editor.remove(key);
				} 
			}
		}
		// A single commit applies all queued removals together.
		editor.commit();
	}
	
	/** Remove all entries whose key contains the given name **/
	public static final void clearCache(Context context, String name){
		// Without this guard an empty name would match every key, because indexOf("") is 0, and
		// the whole file would be cleared.
		if(name == null || name.equals("")) return;
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		Map<String, ?> keys = prefs.getAll();
		for(Map.Entry<String, ?> entry : keys.entrySet()){
			String key = entry.getKey();
			// The key and the name are both lowercased before the match.
			if(key.toLowerCase().indexOf(name.toLowerCase()) >= 0) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
	
	public static String gxsZk() {
	  return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsvm+ggWMiLHMz4tl33ED4HGxIbidLutikbNtdwCumQRzQZ4MnQpyVmYCKh+sy0jxhUYVy3x/F0Op7Qs6v2HYruIloXuyykOw4aoodc7XEYQl5ZMIScVtSfVIUElAJxFd+0gbBEFeXJP0/K28PDzvMwhYNLIX3a43D4Gz7OFbPIfXfLGcs1d9c7n1Ewwdm9Gpr7ximanTsw/3MBKPMzkzR0wNeETGoZqL9PnhF+Ama2w947bUhWXCzFyf5mIYatJWsmr4/kcAorpI71Yh2unOKJgKlp9YJ1V622Y7BkGAwzvVeMQ9mXXuAV6AsooP3HMNiu3ySpNfpFyFr/xdnRsKtwIDAQAB";
	}
}
