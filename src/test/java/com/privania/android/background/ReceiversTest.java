/*
 * Robolectric tests for the boot and package-replaced broadcasts. Boot must arm a daily repeating
 * alarm only once a PrivaniaSession exists, and firing that alarm must start the update service. A
 * package replacement must store the push registration id with the current api version and set the
 * device hash from it. reset() runs before and after each test, so every test starts from the same
 * state.
 */
package com.privania.android.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.privania.android.testing.AppTesting;
import com.privania.android.PrivaniaSession;
import com.privania.android.SessionManager;
import com.privania.android.broadcast.receivers.DailyUpdateAlarmReceiver;
import com.privania.android.services.PrivaniaUpdateService;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Before
	@After
	public void reset() {
		AppTesting.reset();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) AppTesting.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The older screens' sign-in, which the receivers check. */
	private static void signInOlderSession() {
		// A minimal session with a uid, an access token and a social status.
		JsonObject s = new JsonObject();
		s.addProperty("uid", 1);
		s.addProperty("access_token", "t");
		s.addProperty("social_status", 0);
		PrivaniaSession.getInstance().saveSession(s);
	}

	private static void broadcast(String action) {
		AppTesting.app().sendBroadcast(new Intent(action).setPackage(AppTesting.app().getPackageName()));
		AppTesting.runUntil(() -> true);
	}

	@Test
	public void bootArmsDailyUpdateWhoseAlarmStartsUpdateService() throws Exception {
		// Without a session the boot broadcast schedules nothing, which the null alarm shows.
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNull(alarms().getNextScheduledAlarm());

		signInOlderSession();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The alarm must repeat once a day, and its pending intent must target
		// DailyUpdateAlarmReceiver.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(DailyUpdateAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Sending the pending intent and idling the main looper delivers it to the receiver, which
		// must start PrivaniaUpdateService with ue_filter 2.
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent update = shadowOf(AppTesting.app()).getNextStartedService();
		assertEquals(PrivaniaUpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(2, update.getIntExtra("ue_filter", 0));
	}

	@Test
	public void packageReplacedRegistersPushIdWithServer() throws Exception {
		AppTesting.connect();
		signInOlderSession();
		// Seeds an older stored id with the current api version. After the broadcast, the stored
		// id must equal the one registration returns.
		SettingsStore.putString(AppTesting.app(), "gcm_reg_id", "id-of-older-version");
		SettingsStore.putInt(AppTesting.app(), "gcm_reg_app_v", AppUtils.getApiVersion(AppTesting.app()));

		broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);

		assertTrue(AppTesting.runUntil(() -> SettingsStore.contains(AppTesting.app(), "gcm_reg_id")));
		// register() returns the id expected in the store, and the device hash must equal
		// AppUtils.sha1 of that id.
		String id = GoogleCloudMessaging.getInstance(AppTesting.app()).register("YOUR_GCM_SENDER_ID");
		assertEquals(id, SettingsStore.getStringOrDefault(AppTesting.app(), "gcm_reg_id", null));
		assertEquals(AppUtils.getApiVersion(AppTesting.app()), SettingsStore.getInt(AppTesting.app(), "gcm_reg_app_v", -1));
		assertEquals(AppUtils.sha1(id), SessionManager.getInstance().getDeviceHash());
		// Some alarm must be scheduled once the receiver has run.
		assertNotNull(alarms().getNextScheduledAlarm());
	}
}
