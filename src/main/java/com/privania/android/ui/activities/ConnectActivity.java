/*
 * Drives first-run registration. On create it lists the device's Google accounts as radio buttons
 * next to an anonymous option. A button click either finishes at once when a session already
 * exists or posts a signed connect request. The response is parsed into session and user objects
 * and written as one content-provider batch. Once that batch is applied, the session is stored and
 * the user goes to the wizard or the main screen. The view switches between the EULA, progress and
 * error containers, and an error re-enables the button for a retry.
 */
package com.privania.android.ui.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.Privania;
import com.privania.android.signing.SignatureType;
import com.privania.android.database.tables.UserTable;
import com.privania.android.b.a.accounts.AccountUris;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.database.tables.user.UserFollowTournamentsTable;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.network.ApiError;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.dialogs.DialogHelper;
import com.privania.android.ui.dialogs.builder.ThemeStyle;
import com.privania.android.utils.AppUpgrader;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.NotificationHelper;
import com.privania.android.utils.analytics.ElapsedTimer;
import com.privania.android.utils.SecureStore;
import com.privania.android.utils.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectActivity extends HostActivity
		implements Response.Listener, Response.ErrorListener, DataCallback {

	private static final String TAG = "APP_LOG";

	/**
	 * session and user are set by handleLoginResponse before the batch is applied, and
	 * onBatchComplete hands both to the session manager.
	 */
	private JSONObject session;
	private JSONObject user;
	/**
	 * Times the connect request. It is created in restartApp and reported by finishRegistration
	 * only when non-null, so it stays null when the user was already logged in.
	 */
	private ElapsedTimer analyticsTracker;

	private int backPressCount = 0;
	/**
	 * Set only when the session reports new_user == 1; it decides whether finishRegistration opens
	 * the wizard.
	 */
	private boolean newUser = false;

	/**
	 * False until the first button click, so only the second and later clicks are tracked as
	 * retries.
	 */
	private boolean retryRequested = false;

	@Override
	protected boolean isEulaRequired() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen is tracked only on a fresh start, not on re-creation from saved state.
		if (savedInstanceState == null)
			Privania.getAnalytics().trackScreen(this, "Registration");

		// Reaching this screen marks the EULA as accepted; LauncherActivity needs this flag
		// together with a login to skip registration.
		SettingsStore.putBoolean(this, "eula_ok", true);

		// Builds the account radio buttons; it looks up views, so it runs after super.onCreate.
		purgeOldRecords();

		try {
			// Any failure while clearing notifications is ignored so registration can go on.
			NotificationHelper.getInstance(this).cancelAll2();
		} catch (Exception ignored) { }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.registration, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Shown on every start until ckie_prcy_ok is true. The dialog cannot be cancelled or
		// closed by touching outside, so only its Ok button dismisses it.
		if (!SettingsStore.getBoolean(this, "ckie_prcy_ok", false))
			DialogHelper.builder(this)
					.setTitleRes(R.string.privania)
					.setMessageRes(R.string.cookie_policy)
					.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new CookiePolicyListener(this))
					.setStyle(ThemeStyle.MATERIAL_LIGHT)
					.setCancelable(false)
					.setTouchOutside(false)
					.show(getSupportFragmentManager());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The privacy and terms items open their pages in a browser; any other item goes to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.menu_privacy:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-vendor.example/information/privacy")));
				break;
			case R.id.menu_terms:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-vendor.example/information/terms")));
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// The first three presses are swallowed: counts 0, 1 and 2 do nothing, and the fourth
		// press (count 3) logs an exit event and lets the superclass handle back.
		if (backPressCount >= 3) {
			Privania.getAnalytics().trackEvent(this, new EventBuilder("Registration", "Exit app"), null, null);
			super.onBackPressed();
		}
		backPressCount++;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Privania.getAnalytics().reportActivityStop(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_connect_layout;
	}

	@Override
	protected boolean shouldStartSession() {
		return false;
	}

	/**
	 * Parses the connect response and writes the user rows as batch 1, with this activity as the
	 * DbQuery callback so that onBatchComplete continues. A JSONException shows the error view.
	 * applyBatch is the last step in the try, so a parse failure writes nothing to the database,
	 * although rnd and settings may already be stored.
	 */
	public void handleLoginResponse(final JSONObject response) {
		DbQuery database = new DbQuery(Privania.getContentResolver2(), this);
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		String rnd;

		try {
			session = response.getJSONObject("session");
			user = response.getJSONObject("user");

			// rnd is optional; an absent or empty value leaves the secure store untouched.
			rnd = response.has("rnd") ? response.optString("rnd") : null;
			if (!TextUtils.isEmpty(rnd))
				SecureStore.putString(this, "359273909992", rnd);

			// new_user must be exactly 1; a missing key or any other value keeps newUser false.
			if (session.has("new_user") && session.optInt("new_user", 0) == 1)
				newUser = true;

			UserTable.addUserOperation(user, operations);

			if (user.has("user_follow_tournaments"))
				UserFollowTournamentsTable.addTournaments(user.getJSONArray("user_follow_tournaments"), operations);

			if (user.has("user_follow_teams"))
				UserFollowTeamsTable.addTeams(user.getJSONArray("user_follow_teams"), operations);

			// A JSON null settings value is skipped, since getJSONObject would throw on it.
			if (user.has("settings") && !user.isNull("settings"))
				SettingsStore.loadFromJson(this, user.getJSONObject("settings"));

			database.applyBatch(1, "com.privania.android", operations);

		} catch (JSONException e) {
			showError();
			Log.e(TAG, "DB mentés hiba", e);
		}
	}

	@Override
	public void onResponse(Object rawResponse) {
		// The cast assumes the request delivers a JSONObject body.
		handleLoginResponse((JSONObject) rawResponse);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Hibakijelzés
		if (error instanceof ApiError)
			AppUtils.reportError(error, this);

		// Every failure is tracked and ends in the error view, but only ApiError instances are
		// also reported through AppUtils. API errors are labelled by toString, other errors by
		// their message.
		EventBuilder event = new EventBuilder("Registration", "Failure");
		if (error instanceof ApiError) {
			event.setLabel(error.toString());
		} else {
			event.setLabel(error.getMessage());
		}

		Privania.getAnalytics().trackEvent(this, event, null, null);
		Log.e(TAG, "response error", error);
		// Logs the raw response bytes only when the server sent a reply.
		Log.e(TAG, error.networkResponse != null ? Arrays.toString(error.networkResponse.data) : "Nincs válasz");

		showError();
	}

	@Override
	public void onBatchComplete(int batchId, ContentProviderResult[] results) {
		// Runs once the login batch is stored: the session and user kept by handleLoginResponse
		// become the current session before navigation.
		SessionManager.getInstance().updateSession(session, user);
		finishRegistration();
	}

	/**
	 * Builds and queues the connect POST. It starts the timing tracker, writes first-run defaults
	 * once, then adds uid, country, language and a one-element accounts array. This activity is
	 * both listeners, so the result arrives in onResponse or onErrorResponse.
	 */
	private void restartApp() {
		analyticsTracker = new ElapsedTimer();
		analyticsTracker.setCategory("API request");
		analyticsTracker.setVariable("Registration");
		analyticsTracker.setLabel(AccountUris.getConnectUri().toString());

		// First-run defaults are written only while reg_time reads below zero, that is, absent
		// with the -1 default; later runs skip the whole block.
		if (SettingsStore.getInt(this, "reg_time", -1) < 0) {
			SettingsStore.putLong(this, "reg_time", AppUtils.currentTimeSeconds());
			SettingsStore.putInt(this, "app_version", AppUtils.getApiVersion(this));
			SettingsStore.putInt(this, "app_v_update", AppUtils.getApiVersion(this));
			SettingsStore.putBoolean(this, "notify_nw", false);
			AppUpgrader.saveGameNotificationSettings(this, "to", false, false, false, true, true);
			AppUpgrader.saveGameNotificationSettings(this, "te", true, false, false, true, true);
			AppUpgrader.saveGameNotificationSettings(this, "g", true, true, false, true, true);
			AppUpgrader.set24HourFormatDefault(this);
			AppUpgrader.checkNewsLanguage(this);
			AppUpgrader.migrateNewsNotification(this);
		}

		PrivaniaApiRequest registrationRequest = new PrivaniaApiRequest(
				SignatureType.BASIC, Request.Method.POST, AccountUris.getConnectUri(), this, this);

		int userId = SessionManager.getInstance().getUserId();
		// uid is sent only for a positive stored id; otherwise the request has no uid parameter.
		if (userId > 0)
			registrationRequest.putBodyParam("uid", String.valueOf(userId));

		registrationRequest.putBodyParam("country", AppUtils.getCountryCode(this));
		registrationRequest.putBodyParam("language", AppUtils.getGooglePlayLanguage());

		// Beállítások (fiókok) átadása
		registrationRequest.putBodyParam("accounts", setupAds().toString());

		Privania.getRequestQueue().add(registrationRequest);
	}

	/**
	 * Bound from the layout. The clicked view is disabled so repeated taps queue no more requests,
	 * and showError later re-enables R.id.ripple_view for a retry.
	 */
	public void onButtonClick(View clickedView) {
		if (retryRequested)
			Privania.getAnalytics().trackEvent(this, new EventBuilder("Registration", "Retry"), null, null);

		retryRequested = true;

		showProgress();
		clickedView.setEnabled(false);
		connectOrFinish();
	}

	/**
	 * With a session already present no request is made and registration finishes at once;
	 * otherwise the connect request is sent.
	 */
	private void connectOrFinish() {
		if (SessionManager.getInstance().isLoggedIn())
			finishRegistration();
		else
			restartApp();
	}

	/**
	 * Name of the chosen Google account, or null for the anonymous option; setupAds reads it when
	 * building the request.
	 */
	String selectedAccount;

	/**
	 * Returns a one-element array. An empty selection yields an anonymous account with a random
	 * 24-character id plus a fixed domain suffix; otherwise it holds the Google account name. A
	 * JSONException leaves the array empty.
	 */
	private JSONArray setupAds() {
		JSONArray userAccounts = new JSONArray();
		JSONObject account;

		account = new JSONObject();
		try {
			if (TextUtils.isEmpty(selectedAccount)) {
				account.put("account_type", "com.privania.anonym");
				account.put("account_id", AppUtils.randomAlphanumeric(24) + "@app-vendor.example");
			} else {
				account.put("account_type", "com.google");
				account.put("account_id", selectedAccount);
			}

			userAccounts.put(account);
		} catch (JSONException ignored) { }

		return userAccounts;
	}

	/**
	 * Adds one radio button per Google account and selects the first one, falling back to the
	 * anonymous button when there are none.
	 */
	private void purgeOldRecords() {
		int first = 0;
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_grp);
		final AccountManager accountManager = AccountManager.get(getApplicationContext());
		RadioButton button;

		Account[] userAccounts = accountManager.getAccountsByType("com.google");
		for (Account account : userAccounts) {
			button = new AppCompatRadioButton(this);
			button.setText(account.name);
			// View.generateViewId exists only from API 17, and RadioGroup needs distinct ids to
			// track which button is checked.
			if (Build.VERSION.SDK_INT < 17)
				button.setId(AppUtils.nextRequestId());
			else
				button.setId(View.generateViewId());

			if (first == 0) {
				button.setChecked(true);
				selectedAccount = account.name;
				first = 1;
			}
			// Each button goes in at index 0, so the order reverses: accounts A then B end up as
			// B, A, above the group's existing children.
			radioGroup.addView(button, 0);
		}

		// With no Google accounts, the anonymous button is checked and selectedAccount is cleared.
		if (first == 0) {
			((RadioButton) radioGroup.findViewById(R.id.radio_btn_anonym)).setChecked(true);
			selectedAccount = null;
		}

		radioGroup.setOnCheckedChangeListener(new EulaRadioListener(this));
	}

	/**
	 * Reports the request timing if a request was made, then picks the next screen: WizardActivity
	 * for a new user, else the main activity after an upgrade step. The event label separates new
	 * users, users with a stored id and newly connected devices.
	 */
	private void finishRegistration() {
		if (analyticsTracker != null)
			Privania.getAnalytics().trackTiming(this, analyticsTracker.buildTiming());

		EventBuilder event = new EventBuilder("Registration", "Registration finished");
		Intent intent = new Intent();
		intent.setClass(this, SystemFragmentHost.getMainActivityClass());
		if (newUser) { // Wizard
			SettingsStore.putBoolean(this, "pref_nu", true);
			intent.setClass(this, WizardActivity.class);
			event.setLabel("New user");
		} else {
			AppUpgrader.upgradeAppVersion();
			if (SessionManager.getInstance().getUserId() > 0)
				event.setLabel("App v3 upgrade");
			else
				event.setLabel("New device connected");
		}

		Privania.getAnalytics().trackEvent(this, event, null, null);

		finish();
		startActivity(intent);
	}

	private void showProgress() {
		findViewById(R.id.eulaContainer).setVisibility(View.GONE);
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
	}

	private void showError() {
		findViewById(R.id.eulaContainer).setVisibility(View.GONE);
		findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.progressContainer).setVisibility(View.GONE);

		// The message tells a failed signup apart from having no network at all.
		if (AppUtils.isNetworkAvailable(this))
			((TextView) findViewById(R.id.error_text)).setText(R.string.account_signup_error_failed);
		else
			((TextView) findViewById(R.id.error_text)).setText(R.string.error_nonet);

		// Re-enables the button and relabels it as refresh, so the next click acts as a retry.
		findViewById(R.id.ripple_view).setEnabled(true);
		((Button) findViewById(R.id.ripple_button)).setText(R.string.default_label_refresh);
	}
}
