/*
 * Covers code paths of the older base that the program still reaches. App links go through
 * ApplinkActivity and end on an event screen or on the home screen. A fresh ApiLoader fetches
 * again after its response handler throws, and saving a PrivaniaSession schedules an alarm. Before
 * each test the static state is reset, the local server is started and a session for uid 1 is
 * written. openLink opens ApplinkActivity with the link both as the intent data and as target_url
 * in an al_applink_data bundle, then waits for it to start the next screen and finish.
 */
package com.privania.android.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.privania.android.PrivaniaSession;
import com.privania.android.SessionManager;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener.Status;
import com.privania.android.api.entities.Events;
import com.privania.android.api.network.Request;
import com.privania.android.testing.AppTesting;
import com.privania.android.ui.activities.ApplinkActivity;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.activities.phone.MainActivityPhone;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older base's job the program reaches: an event link, checked and loaded through ApiLoader and /v3. */
@RunWith(RobolectricTestRunner.class)
public class OlderJobsTest {

	/**
	 * A signed-in session comes first, so the link path can load events from the server.
	 */
	@Before
	public void signIn() throws Exception {
		AppTesting.reset();
		AppTesting.startServer();
		SessionManager.getInstance().updateSession(new JSONObject().put("uid", 1).put("access_token", "t"), new JSONObject());
	}

	@After
	public void reset() {
		AppTesting.reset();
	}

	/**
	 * peekNextStartedActivity leaves the intent in place while waiting, so getNextStartedActivity
	 * can still return it after the finishing check.
	 */
	private static Intent openLink(String path) {
		Bundle al = new Bundle();
		al.putString("target_url", "https://scores.example/" + path);
		ApplinkActivity a = Robolectric.buildActivity(ApplinkActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://scores.example/" + path)).putExtra("al_applink_data", al)).setup().get();
		assertTrue(AppTesting.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void eventLinkLoadsEventFromServerAndOpensIt() {
		Intent next = openLink("events/5104");
		assertEquals(EventActivityPhone.class.getName(), next.getComponent().getClassName());
		// The eid extra carries the number from the link path, 5104 for "events/5104".
		assertEquals(5104, next.getIntExtra("eid", 0));
	}

	@Test
	public void linkToUnknownEventFallsBackToHome() {
		// Each of these falls back to the home screen: an id the server does not know (999), a
		// path segment that is not a number ("abc"), and a link that is not an event link
		// ("teams/5").
		assertEquals(MainActivityPhone.class.getName(), openLink("events/999").getComponent().getClassName());
		assertEquals(MainActivityPhone.class.getName(), openLink("events/abc").getComponent().getClassName());
		assertEquals(MainActivityPhone.class.getName(), openLink("teams/5").getComponent().getClassName());
	}

	@Test
	public void aFailedSaveIsAnErrorAndIsFetchedAgain() {
		AtomicInteger handled = new AtomicInteger();
		// The Uri variant of handleResponse returns false, and the ApiLoader variant counts each
		// call and then throws, so the loader's save always fails.
		Request.PrivaniaAPIResponseHandler failing = new Request.PrivaniaAPIResponseHandler() {
			public boolean handleResponse(JsonObject json, Uri uri) {
				return false;
			}

			public boolean handleResponse(JsonObject json, ApiLoader loader) {
				handled.incrementAndGet();
				throw new IllegalStateException("not saved");
			}
		};
		Uri uri = new Events().buildEventsUri("5104", true);
		// Each pass builds a new loader with the same id. handled equal to i on the second pass
		// shows the failed result was not kept, and the event was fetched and handled again.
		for (int i = 1; i <= 2; i++) {
			ApiLoader loader = new ApiLoader(AppTesting.app().getContentResolver(), (l, s) -> { });
			loader.setId(uri.toString());
			loader.setRequest(new Request(uri, failing));
			loader.execute();
			// Waits for either end state, so a loader that wrongly reaches READY fails on the next
			// assert rather than timing out.
			assertTrue(AppTesting.runUntil(() -> loader.getStatus() == Status.ERROR || loader.getStatus() == Status.READY));
			assertEquals(Status.ERROR, loader.getStatus());
			assertEquals(i, handled.get());
		}
	}

	@Test
	public void signingInSchedulesTheDailyUpdate() {
		// The session is saved through PrivaniaSession with a Gson JsonObject, not through
		// SessionManager, and saving it is enough for an alarm to be scheduled.
		JsonObject session = new JsonObject();
		session.addProperty("uid", 7);
		session.addProperty("access_token", "t");
		session.addProperty("social_status", 0);
		PrivaniaSession.getInstance().saveSession(session);
		assertNotNull(shadowOf((AlarmManager) AppTesting.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
