package com.privania.android;

import android.content.Context;

import com.google.gson.JsonObject;
import com.privania.android.livescore.ScheduleHelper;
import com.privania.android.util.Helpers;

/**
 * Process-wide session state, mirrored in preferences so it survives restarts.
 */
public class PrivaniaSession {
	private static PrivaniaSession sPrivaniaSession = null;

	public static final String ADS_REMOVAL_PRODUCT_ID = "ads_removal_item";
	
	private static final String PARAM_USERID = "s_user_id";
	private static final String PARAM_ACCESSTOKEN = "s_access_token";
	private static final String PARAM_ANONYM_ID = "s_anonym_id";
	private static final String PARAM_SOCIAL_STATUS = "s_social_status";
	private static final String PARAM_USERNAME = "s_username";
	
	private int mUserId = -1;
	private String mUsername = null;
	private String mAccessToken = null;
	private String mAnonymUser = null;
	private int mSocialStatus = 0;
	
	private PrivaniaSession(){
		loadSession();
	}
	
	/** Get instance of singleton **/
	public final static PrivaniaSession getInstance(){
		if(sPrivaniaSession == null)
			sPrivaniaSession = new PrivaniaSession();
		return sPrivaniaSession;
	}
	
	/** Load session settings **/
	private final void loadSession(){
		Context c = Application.getAppContext();
		// -1 marks "no user", which isAuth() treats as not authorized.
		mUserId = PrivaniaPreferences.getInt(c, PARAM_USERID, -1);
		mAccessToken = PrivaniaPreferences.getString(c, PARAM_ACCESSTOKEN, null);
		mUsername = PrivaniaPreferences.getString(c, PARAM_USERNAME, null);
		mAnonymUser = PrivaniaPreferences.getString(c, PARAM_ANONYM_ID, null);
		mSocialStatus = PrivaniaPreferences.getInt(c, PARAM_SOCIAL_STATUS, 0);
	}

	/** Remove session information from preferences and memory **/
	public final void clearSession(){
		Context c = Application.getAppContext();
		PrivaniaPreferences.setInt(c, PARAM_USERID, -1);
		PrivaniaPreferences.setString(c, PARAM_ACCESSTOKEN, null);
		PrivaniaPreferences.setString(c, PARAM_USERNAME, null);
		PrivaniaPreferences.setString(c, PARAM_ANONYM_ID, null);
		PrivaniaPreferences.setInt(c, PARAM_SOCIAL_STATUS, 0);
		mUserId = -1;
		mAccessToken = null;
		mUsername = null;
		mAnonymUser = null;
		mSocialStatus = 0;
		
		//---Remove registration---
		GCMPrivania.unregisterGCM(c);
		ScheduleHelper.stopDailyUpdateTimer(c);
	}
	
	/**
	 * Save session information into preferences
	 * JSON structure {"uid":<int>,"username":<string>,"access_token":<string>,"anonym":<string>,"social_status":<int>}  
	 */
	public final void saveSession(JsonObject values){
		mUserId = values.get("uid").getAsInt();
		mUsername = Helpers.isParamExists(values, "username") ? values.get("username").getAsString() : "";
		mAccessToken = values.get("access_token").getAsString();
		mAnonymUser = (values.get("anonym") == null || values.get("anonym").isJsonNull()) ? null : values.get("anonym").getAsString();
		mSocialStatus = values.get("social_status").getAsInt();
		
		// Memory is updated before preferences, so if a write fails the in-memory values are
		// already the new ones.
		Context c = Application.getAppContext();
		PrivaniaPreferences.setInt(c, PARAM_USERID, mUserId);
		PrivaniaPreferences.setString(c, PARAM_USERNAME, mUsername);
		PrivaniaPreferences.setString(c, PARAM_ACCESSTOKEN, mAccessToken);
		PrivaniaPreferences.setString(c, PARAM_ANONYM_ID, mAnonymUser);
		PrivaniaPreferences.setInt(c, PARAM_SOCIAL_STATUS, mSocialStatus);
		
		ScheduleHelper.startDailyUpdateTimer(c);
	}
	
	/** Check if user is authorized **/
	public final boolean isAuth(){
		// Only positive ids count; the -1 default and 0 both mean not authorized.
		return mUserId > 0;
	}
	
	/** Check if user is fully registered (not anonymous) **/
	public final boolean isRegistered(){
		// Any non-null anonym id, including an empty one, marks the user as anonymous.
		return mAnonymUser == null;
	}
	
	/** Check if user has social credentials **/
	public final boolean isSocialRegistered(){
		return mSocialStatus == 1;
	}
	
	/** Get current privania user id **/
	public final int getUserId(){
		return mUserId;
	}
	
	/** Get current user access token **/
	public final String getAccessToken(){
		return mAccessToken;
	}
	
	/** Get current first name of saved session **/
	public final String getFirstName(){
		return "";
	}
	
	/** Get current user name of saved session **/
	public final String getUsername(){
		return mUsername;
	}
	
	/** Set new username **/
	public final void setUsername(String username){
		mUsername = username;
	}
	
	/** Set new anonym id **/
	public final void setAnonymId(String anonymId){
		mAnonymUser = anonymId;
	}
	
	/** Get anonym id **/
	public final String getAnonymId(){
		return mAnonymUser;
	}
	
	/** Get ads status; -1 if not set **/
	public final int getAdsStatus(){
		int status = PrivaniaPreferences.getInt(Application.getAppContext(), PrivaniaPreferences.PARAM_ADS_STATUS, -1);
		if(status == 1){
			//compare stored removal timestamp with current time
			int ts = PrivaniaPreferences.getInt(Application.getAppContext(), PrivaniaPreferences.PARAM_ADS_REMOVED_TS, 0);
			int now = Helpers.getUnixTime();
			if(ts > now) status = 0;
		}
		return status;
	}
	
	/** Set ads status **/
	public static final void setAdsStatus(int status){
		PrivaniaPreferences.setInt(Application.getAppContext(), PrivaniaPreferences.PARAM_ADS_STATUS, status);
	}
}
