package com.privania.android.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.privania.android.SessionManager;
import com.privania.android.testing.AppTesting;
import com.privania.android.ui.activities.ApplinkActivity;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.activities.phone.MainActivityPhone;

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

	private static Intent openLink(String eid) {
		Bundle al = new Bundle();
		al.putString("target_url", "https://scores.example/events/" + eid);
		ApplinkActivity a = Robolectric.buildActivity(ApplinkActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://scores.example/events/" + eid)).putExtra("al_applink_data", al)).setup().get();
		assertTrue(AppTesting.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void eventLinkLoadsEventFromServerAndOpensIt() {
		Intent next = openLink("5104");
		assertEquals(EventActivityPhone.class.getName(), next.getComponent().getClassName());
		assertEquals(5104, next.getIntExtra("eid", 0));
	}

	@Test
	public void linkToUnknownEventFallsBackToHome() {
		assertEquals(MainActivityPhone.class.getName(), openLink("999").getComponent().getClassName());
	}
}
