package com.privania.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.privania.android.gcm.IMessageStatusListener;
import com.privania.android.gcm.Message;
import com.privania.android.utils.GcmHelper;

/**
 * The older classes' push handling: registerGCM / unregisterGCM hand on to GcmHelper (one stored
 * registration for the app), and as a receiver it hands a push message's extras to gcm/Message.
 */
public class GCMPrivania extends BroadcastReceiver implements IMessageStatusListener {

	private static final String TAG = "GCMPrivania";

	public static void registerGCM(Context context) {
		GcmHelper.ensureRegistered();
	}

	public static void unregisterGCM(Context context) {
		GcmHelper.clearStoredRegistration(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(GoogleCloudMessaging.getInstance(context).getMessageType(intent))) {
			final Message message = Message.create(intent.getExtras(), this);
			if (message != null) {
				message.startProcessing();
			}
		}
	}

	@Override
	public void onMessageStatusChange(Message message, Status status) {
		Log.d(TAG, message.getClass().getSimpleName() + ": " + status);
	}

	@Override
	public void onMessageHandlerException(Message message, Exception e) {
		Log.w(TAG, "Push message failed", e);
	}
}
