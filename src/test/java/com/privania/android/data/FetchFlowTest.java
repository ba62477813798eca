/*
 * Drives MyTeamsActivity against the local server started by AppTesting, then checks how many
 * followed teams its fetch stored in the session user's follow table. The first test follows teams
 * through API requests and shows that a second screen opened within the cache time sends no new
 * request until its fragment's onRefresh runs. The second test shows that an access token the
 * server does not know ends in a cleared session and a started LauncherActivity. Both tests pump
 * the main looper through AppTesting.runUntil or idle while network and database work runs on
 * other threads.
 */
package com.privania.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.privania.android.Privania;
import com.privania.android.SessionManager;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.signing.SignatureType;
import com.privania.android.testing.AppTesting;
import com.privania.android.ui.activities.LauncherActivity;
import com.privania.android.ui.activities.MyTeamsActivity;
import com.privania.android.utils.SettingsStore;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** BaseFragment's request -> store -> loader flow, its cache and its session-error branch. */
@RunWith(RobolectricTestRunner.class)
public class FetchFlowTest {

	/**
	 * Running before and after each test clears the static sessions and the request queue, so
	 * answers still in flight from one test never reach the next.
	 */
	@Before
	@After
	public void reset() {
		AppTesting.reset();
	}

	/**
	 * Posts a BASIC-signed request (Volley method 1 is POST) whose data param maps the pid to "1",
	 * e.g. 201 gives {"201":"1"}. The success and error listeners both set done, so the assert
	 * only proves that the request finished.
	 */
	static void followTeam(int pid) {
		AtomicBoolean done = new AtomicBoolean();
		PrivaniaApiRequest req = new PrivaniaApiRequest(SignatureType.BASIC, 1,
				android.net.Uri.parse(System.getProperty("privania.api.url") + "/teams/follow"),
				(Response.Listener) o -> done.set(true), e -> done.set(true));
		req.putBodyParam("data", "{\"" + pid + "\":\"1\"}");
		Privania.getRequestQueue().add(req);
		assertTrue(AppTesting.runUntil(done::get));
	}

	/**
	 * Counts rows the app stored locally, not rows on the server, so the result only changes after
	 * a screen fetches again. It reads the uid from SessionManager, so a session must exist first.
	 */
	static int followedTeams() {
		String uid = String.valueOf(SessionManager.getInstance().getUid());
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(UserFollowTeamsTable.userTeamsUri(uid),
				null, "ufte.following_status=?", new String[]{"1"}, null)) {
			return c.getCount();
		}
	}

	@Test
	public void screenStoresWhatItFetchedAndServesItFromCacheUntilRefreshed() {
		AppTesting.connect();
		followTeam(201);
		// The first screen's load fetches the follow list and stores it; runUntil waits for the
		// single followed team to appear.
		ActivityController<MyTeamsActivity> first = Robolectric.buildActivity(MyTeamsActivity.class).setup();
		assertTrue(AppTesting.runUntil(() -> followedTeams() == 1));
		first.pause().stop().destroy();

		// The server now holds two follows, but the new screen is opened within the cache time.
		// Nothing visible marks the end of its work, so idle runs a fixed number of steps and the
		// count must still be 1.
		followTeam(202);
		MyTeamsActivity again = Robolectric.buildActivity(MyTeamsActivity.class).setup().get();
		AppTesting.idle();
		assertEquals("within the cache time no new request", 1, followedTeams());

		// The fragment found by this tag is cast to OnRefreshListener; calling onRefresh bypasses
		// the cache, so the stored count reaches 2.
		Fragment f = again.getSupportFragmentManager().findFragmentByTag("frg_myte");
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
		assertTrue(AppTesting.runUntil(() -> followedTeams() == 2));
	}

	@Test
	public void unknownTokenClearsSessionAndRestartsApp() throws Exception {
		// Only the server is started: the session is written directly with the token "stale",
		// which the server does not accept, and the eula_ok setting is stored before the screen
		// opens.
		AppTesting.startServer();
		SessionManager.getInstance().updateSession(new JSONObject("{\"uid\":4242,\"access_token\":\"stale\"}"), new JSONObject());
		SettingsStore.putBoolean(RuntimeEnvironment.getApplication(), "eula_ok", true);
		MyTeamsActivity screen = Robolectric.buildActivity(MyTeamsActivity.class).setup().get();

		// The screen's fetch gets a session error back, and the app reacts by clearing the
		// session.
		assertTrue(AppTesting.runUntil(() -> !SessionManager.getInstance().isLoggedIn()));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(screen.isFinishing() && next == null);
	}
}
