/*
 * Startup screen that prepares local data and signs the user in before handing off to the
 * dashboard or the setup wizard. On resume, if the database file is missing, it is created and
 * then overwritten from a bundled asset by a background task. Otherwise, or once that copy
 * succeeds, signIn runs. An existing session redirects at once; without one, anonym posts an
 * anonymous signup, handleResponse stores the returned session and seeds the followed-item tables
 * from the same payload, and the loader's READY status triggers the redirect. A loader ERROR swaps
 * the progress view for the error view, whose reload handler retries sign-in.
 */
package com.privania.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.Upgrade;
import com.privania.android.api.ApiException;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.Base;
import com.privania.android.api.entities.UserEvents;
import com.privania.android.api.entities.UserFollowEvents;
import com.privania.android.api.entities.UserFollowParticipants;
import com.privania.android.api.entities.UserFollowTournaments;
import com.privania.android.api.network.Request;
import com.privania.android.db.DatabaseOpenHandler;
import com.privania.android.util.Helpers;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Privania extends SherlockActivity implements ApiLoaderListener, Request.PrivaniaAPIResponseHandler {

	/**
	 * Keys for the device country and locale sent in the anonymous signup post.
	 */
	public static final String PARAM_LOCALE = "locale";
	public static final String PARAM_COUNTRY = "country";

	/**
	 * Set on the first resume and not cleared in this class, so later resumes do not restart
	 * database setup or sign-in.
	 */
	private boolean mLoading = false;

	private int mBackPressed = 0;

	@Override
	public void onApiLoaderStatusChange(final ApiLoader apiLoader, final ApiLoaderListener.Status status) {
		// READY and ERROR are checked independently, and any other status is ignored.
		if (status == ApiLoaderListener.Status.READY) {
			redirectToDashboard();
		}
		if (status == ApiLoaderListener.Status.ERROR) {

			showError(apiLoader.getException(), true);
		}
	}

	@Override
	public boolean handleResponse(final JsonObject json, final ApiLoader apiLoader) {

		// Expects a "session" object holding an integer "status" and a nested "session" object; if
		// a key is missing, get returns null and the chained call throws.
		final JsonObject sessionObj = json.get("session").getAsJsonObject();
		int status = sessionObj.get("status").getAsInt();

		// Any status other than 1 discards the stored session and reports failure by throwing.
		if (status != 1) {
			PrivaniaSession.getInstance().clearSession();
			throw new ApiException("Error", false);
		}

		// The session is saved before the user id is read from PrivaniaSession below.
		PrivaniaSession.getInstance().saveSession(sessionObj.get("session").getAsJsonObject());

		try {
			String userId = String.valueOf(PrivaniaSession.getInstance().getUserId());

			// Each entity handler receives the same outer session object, keyed by a URI built
			// from the user id.
			UserEvents ue = new UserEvents();
			Uri uri = ue.buildEventsUri(userId, true);
			ue.handleResponse(sessionObj, uri);

			UserFollowParticipants ufp = new UserFollowParticipants();
			uri = UserFollowParticipants.buildUri(userId, true);
			ufp.handleResponse(sessionObj, uri);

			UserFollowEvents ufe = new UserFollowEvents();
			uri = UserFollowEvents.buildUri(userId, true);
			ufe.handleResponse(sessionObj, uri);

			UserFollowTournaments uft = new UserFollowTournaments();
			uri = UserFollowTournaments.buildUri(userId, true);
			uft.handleResponse(sessionObj, uri);

			Upgrade.setupPrivaniaAlertTable();
		} catch (Exception e) {
			Log.e("SPOREEALERT", "HIBA", e);
		}

		return false;
	}

	@Override
	public boolean handleResponse(final JsonObject json, final Uri uri) {

		return false;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privania_layout);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// -1 is the default when "reg_time" is absent, so this block runs only until a
		// registration time has been stored.
		if (PrivaniaPreferences.getInt(this, "reg_time", -1) < 0) {
			Context context = Application.getAppContext();
			PrivaniaPreferences.setInt(this, "reg_time", Helpers.getUnixTime());
			PrivaniaPreferences.setInt(this, "app_version", Application.getApplicationVersion());
			PrivaniaPreferences.setInt(this, "app_v_update", Application.getApplicationVersion());
			PrivaniaPreferences.setBoolean(context, "notify_nw", true);

			Upgrade.saveNotifySetting(context, "to", false, false, false, true, true);
			Upgrade.saveNotifySetting(context, "te", true, true, false, true, true);
			Upgrade.saveNotifySetting(context, "g", true, true, false, true, true);

			Upgrade.saveDefaultTimeFormat(context);
			Upgrade.saveNotifySettingForVideo(context);
			Upgrade.saveNewsLanguage(context);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mLoading) {
			mLoading = true;
			showError(null, false);

			// The handler creates and closes the database before the task copies the asset over
			// the same file, and sign-in waits for the task's onPostExecute.
			if (DatabaseOpenHandler.isDatabaseExists() == false) {
				DatabaseOpenHandler doh = new DatabaseOpenHandler(this);
				doh.createDatabase();
				doh.close();
				DatabaseCreateTask dbCreateTask = new DatabaseCreateTask(this);
				dbCreateTask.execute();
			} else {
				signIn();
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// The counter starts at 0 and is checked before it is incremented, so the first three
		// presses are swallowed and the fourth and later presses close the screen.
		if (mBackPressed >= 3) {
			super.onBackPressed();
		}

		mBackPressed++;
	}

	private void redirectToDashboard() {
		Intent intent = new Intent();
		// The dashboard activity is the default target, and the wizard replaces it when
		// showSetupWizard returns true.
		intent.setClass(this, PrivaniaActivity.getActivityInstance(1));
		if (WizardActivity.showSetupWizard(this))
			intent.setClass(this, WizardActivity.class);
		// Finishing before starting keeps this screen off the back stack.
		finish();
		startActivity(intent);
	}

	protected void showError(final Exception e, final boolean show) {
		// When show is true the progress container is hidden and the error container shown; when
		// false the reverse happens.
		if (show) {
			findViewById(R.id.progressContainer).setVisibility(8);
			findViewById(R.id.errorContainer).setVisibility(0);
		} else {
			findViewById(R.id.progressContainer).setVisibility(0);
			findViewById(R.id.errorContainer).setVisibility(8);
		}
	}

	/**
	 * Retries sign-in with the progress view showing, without repeating the database check.
	 */
	public void reload(final View v) {
		showError(null, false);
		signIn();
	}

	private void signIn() {
		// An existing session skips the network call entirely.
		if (PrivaniaSession.getInstance().isAuth()) {
			redirectToDashboard();
		} else {
			anonym();
		}
	}

	/**
	 * Signs up an anonymous user; the security value is the SHA1 of the random
	 * value followed by the app key, which is always the same.
	 */
	private void anonym() {
		// The activity acts as both the loader listener, which receives status changes, and the
		// request's response handler, which receives handleResponse.
		ApiLoader apiLoader = new ApiLoader(getContentResolver(), this);
		Uri uri = Base.BASE_API_URI.buildUpon().appendPath("account").appendPath("signup").appendPath("anonymous")
				.build();

		Map<String, String> postParams = new HashMap<String, String>();
		SecureRandom random = new SecureRandom();
		// A 130-bit random number is sent as its decimal string of up to 40 digits, and the same
		// string is hashed for the "security" field.
		BigInteger bi = new BigInteger(130, random);
		String rndString = bi.toString();
		postParams.put("rand", rndString);
		postParams.put("security", Helpers.SHA1(rndString + "YOUR_APP_KEY"));
		postParams.put(PARAM_COUNTRY, Helpers.getUserCountry());
		postParams.put(PARAM_LOCALE, getResources().getString(R.string.locale));

		Request request = new Request(uri, this, postParams);
		request.setMethod("POST");
		apiLoader.setRequest(request);
		apiLoader.execute();
	}

	/**
	 * Copies the bundled privania.db asset over the app database file in 1 KB chunks.
	 */
	private class DatabaseCreateTask extends AsyncTask<Void, Integer, Void> {

		private final Privania mPrivania;

		/**
		 * Set by a failed copy or a failed output close, and read in onPostExecute.
		 */
		private boolean mFailed = false;

		public DatabaseCreateTask(Privania privania) {
			mPrivania = privania;
		}

		@Override
		protected Void doInBackground(final Void... p) {
			InputStream myInput = null;
			OutputStream myOutput = null;
			try {
				myInput = mPrivania.getAssets().open("privania.db");
				myOutput = new FileOutputStream("/data/data/com.privania.android/databases/privania.db");

				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the stream, which ends the loop; each pass writes
				// only the bytes actually read.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();

			} catch (Exception e) {
				Log.e("Privania", "Database copy failed", e);
				mFailed = true;
			} finally {
				try {
					if (myOutput != null)
						myOutput.close();
				} catch (Exception e) {
					mFailed = true;
				}
				// A failure closing the input does not mark the copy as failed.
				try {
					if (myInput != null)
						myInput.close();
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the copy; on failure it shows the error view and leaves
			// sign-in to the reload handler.
			if (mFailed) {
				mPrivania.showError(null, true);
				return;
			}
			PrivaniaPreferences.setBoolean(mPrivania, "db_ready", true);
			mPrivania.signIn();
		}
	}
}
