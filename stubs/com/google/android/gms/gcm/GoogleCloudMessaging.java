/*
 * Stand-in for Google Play Services' GoogleCloudMessaging (not rebuilt, no push server): register
 * returns a registration id kept on the device, getMessageType reads the message type of a push
 * intent the app's own receivers get.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		SharedPreferences prefs = mContext.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
		String key = "reg_" + String.join(",", senderIds);
		String id = prefs.getString(key, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(key, id).apply();
		}
		return id;
	}

	/** The intent's "message_type" extra; a push without one is a plain message. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
