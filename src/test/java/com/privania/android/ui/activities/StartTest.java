/*
 * Covers the path from a fresh launch to a signed-in user. A launcher without a session sends the
 * user to ConnectActivity, and a connect against the test server stores the session and opens the
 * wizard. A connect that fails offline must then succeed on retry. Other tests cover the cookie
 * policy dialog and the settings an app update keeps or migrates. The offline test swaps the
 * network state and Privania's request queue, then restores both in a finally block so the retry
 * and later tests have the network again.
 */
package com.privania.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.privania.android.Privania;

import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.testing.AppTesting;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.SettingsStore;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	@After
	public void reset() {
		AppTesting.reset();
	}

	@Test
	public void newUserIsSentToConnectScreen() {
		// setup() takes the launcher through create, start and resume, and its shadow records the
		// activity it starts during that so the line below can read it.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());

		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, next).setup().get();
		// The EULA container identifies the connect screen shown to a new user.
		assertNotNull(connect.findViewById(R.id.eulaContainer));
	}

	@Test
	public void connectingStoresSessionAndOpensWizardForNewUser() {
		// Only the server is started, not a session, so the click below has to perform the whole
		// sign-in.
		AppTesting.startServer();
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();

		connect.findViewById(R.id.ripple_view).performClick();

		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
		// read it two lines below.
		assertTrue(AppTesting.runUntil(() -> shadowOf(connect).peekNextStartedActivity() != null));
		assertTrue(SessionManager.getInstance().isLoggedIn());
		assertEquals(WizardActivity.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void connectFailureShowsErrorAndRetryConnects() {
		AppTesting.startServer();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so it can be handed back to the shadow after the offline part.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// offline: the device has no network, and a request fails as Volley fails it then
		shadowOf(cm).setActiveNetworkInfo(null);
		// A queue with no cache whose network throws NoConnectionError for every request; start()
		// launches its dispatcher threads, which stop() in the finally block ends.
		RequestQueue offline = new RequestQueue(new NoCache(), request -> { throw new NoConnectionError(); });
		offline.start();
		// Set into Privania's static requestQueue field by reflection, so the click below runs
		// through the failing queue.
		ReflectionHelpers.setStaticField(Privania.class, "requestQueue", offline);
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		View button = connect.findViewById(R.id.ripple_view);
		try {
			button.performClick();
			// The wait stays inside try so that a timeout still restores the queue and the
			// network.
			assertTrue(AppTesting.runUntil(() -> connect.findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE));
		} finally {
			offline.stop();
			ReflectionHelpers.setStaticField(Privania.class, "requestQueue", null);
			shadowOf(cm).setActiveNetworkInfo(online);
		}
		// After the failure the screen must show the no-network message, leave the button enabled
		// for a retry and store no session.
		assertEquals(connect.getString(R.string.error_nonet), ((TextView) connect.findViewById(R.id.error_text)).getText().toString());
		assertTrue(button.isEnabled());
		assertFalse(SessionManager.getInstance().isLoggedIn());

		// With the network info restored and the static queue cleared, the same button is tapped
		// again and must now sign in.
		button.performClick();
		assertTrue(AppTesting.runUntil(() -> shadowOf(connect).peekNextStartedActivity() != null));
		assertTrue(SessionManager.getInstance().isLoggedIn());
	}

	@Test
	public void cookiePolicyIsShownUntilAccepted() {
		Robolectric.buildActivity(ConnectActivity.class).setup();
		// Idling the main looper runs the work that setup posted, including showing the policy
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog policy = ShadowDialog.getLatestDialog();
		assertTrue(policy.isShowing());
		ArrayList<View> ok = new ArrayList<>();
		policy.getWindow().getDecorView().findViewsWithText(ok, "Ok", View.FIND_VIEWS_WITH_TEXT);
		// Text matching ignores case and accepts any containing text, so a word such as "cookies"
		// would match too; keeping only Buttons leaves the Ok button at index 0.
		ok.removeIf(v -> !(v instanceof Button));
		ok.get(0).performClick();
		// A second of looper time lets the dismissal, and anything it posts with a delay,
		// complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(policy.isShowing());

		Robolectric.buildActivity(ConnectActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The same dialog instance as before means the second connect screen showed no new policy
		// dialog after it was accepted.
		assertTrue(ShadowDialog.getLatestDialog() == policy);
	}

	@Test
	public void updateKeepsCurrentSettingsAndMigratesOldInstalls() {
		AppTesting.connect();
		Context app = AppTesting.app();
		// An update stamp one below the build's API version makes the next launch run the update
		// step.
		SettingsStore.putInt(app, "app_v_update", AppUtils.getApiVersion(app) - 1);
		SettingsStore.putString(app, "pref_news_language", "de");
		SettingsStore.putBoolean(app, "notify_nw", true);
		SettingsStore.putInt(app, "notify_news", 86400000);
		SettingsStore.putInt(app, "pref_theme_id", -14312668);
		SettingsStore.putBoolean(app, "rated", true);
		Flow.launch();
		// Settings already in the current format must come through the update unchanged.
		assertTrue(SettingsStore.getBoolean(app, "notify_nw", false));
		assertEquals(86400000, SettingsStore.getInt(app, "notify_news", 0));
		assertEquals(-14312668, SettingsStore.getInt(app, "pref_theme_id", 0));
		assertTrue(SettingsStore.contains(app, "rated"));

		// an install from before 26 kept the news interval as a string, and notifications on meant one was set
		SettingsStore.putInt(app, "app_v_update", 25);
		SettingsStore.putString(app, "notify_news", "3600000");
		SettingsStore.putBoolean(app, "notify_nw", false);
		Flow.launch();
		assertTrue(SettingsStore.getBoolean(app, "notify_nw", false));
		// The string "3600000" comes back as the int 3600000, notify_nw is turned back on, and the
		// stamp moves up to the current API version.
		assertEquals(3600000, SettingsStore.getInt(app, "notify_news", 0));
		assertEquals(AppUtils.getApiVersion(app), SettingsStore.getInt(app, "app_v_update", 0));
	}
}
