/*
 * Background task that obtains a registration id from GoogleCloudMessaging and passes it to
 * GcmHelper.sendRegistrationToServer. An IOException is swallowed and nothing is stored, so the
 * next ensureRegistered call tries again.
 */
package com.privania.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class RegisterTask extends
		AsyncTask<Void, Void, Void> {
	final Context context;

	RegisterTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void[] paramVarArgs)
	{
		try
		{
			GcmHelper.sendRegistrationToServer(this.context,
					GoogleCloudMessaging.getInstance(this.context).register("YOUR_GCM_SENDER_ID"));
		}
		catch (IOException localIOException)
		{
		}
		return null;
	}
}
