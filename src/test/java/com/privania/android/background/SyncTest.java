/*
 * Robolectric test of the settings sync. Resuming WizardActivity with sync_cfg set must start
 * TasksService with type 6. Running that service must clear the flag while a session exists and
 * leave it set once the session is cleared. runToEnd drives a single service start and waits until
 * the service stops itself.
 */
package com.privania.android.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privania.android.testing.AppTesting;
import com.privania.android.SessionManager;
import com.privania.android.services.TasksService;
import com.privania.android.ui.activities.WizardActivity;
import com.privania.android.utils.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Before
	public void setUp() {
		AppTesting.connect();
	}

	@After
	public void reset() {
		AppTesting.reset();
	}

	@Test
	public void settingsSyncOnResumeClearsFlagAndKeepsItWhenServerRefuses() {
		SettingsStore.putBoolean(AppTesting.app(), "sync_cfg", true);
		Robolectric.buildActivity(WizardActivity.class).setup();
		Intent sync = shadowOf(AppTesting.app()).getNextStartedService();
		assertEquals(6, sync.getIntExtra("type", 0));
		runToEnd(sync);
		// The default is the opposite of the expected value, so the assertion passes only when a
		// value is actually stored.
		assertFalse(SettingsStore.getBoolean2(AppTesting.app(), "sync_cfg", true));

		SessionManager.getInstance().clearSession();
		// Runs the same intent again, this time with no session.
		runToEnd(sync);
		assertTrue(SettingsStore.getBoolean2(AppTesting.app(), "sync_cfg", false));
	}

	private static void runToEnd(Intent intent) {
		TasksService service = Robolectric.buildService(TasksService.class, intent).create().startCommand(0, 1).get();
		assertTrue(AppTesting.runUntil(() -> shadowOf(service).isStoppedBySelf()));
	}
}
