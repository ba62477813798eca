package com.privania.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.testing.AppTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void newUserIsSentToConnectScreen() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());

		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, next).setup().get();
		assertNotNull(connect.findViewById(R.id.eulaContainer));
	}

	@Test
	public void connectingStoresSessionAndOpensWizardForNewUser() {
		AppTesting.startServer();
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();

		connect.findViewById(R.id.ripple_view).performClick();

		assertTrue(AppTesting.runUntil(() -> shadowOf(connect).peekNextStartedActivity() != null));
		assertTrue(SessionManager.getInstance().isLoggedIn());
		assertEquals(WizardActivity.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
	}
}
