package com.privania.android.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privania.android.SessionManager;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.services.TasksService;
import com.privania.android.ui.activities.WizardActivity;
import com.privania.android.ui.views.buttons.EventFollowButton;
import com.privania.android.ui.views.buttons.TeamFollowButton;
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
		Bg.connect();
	}

	@After
	public void tearDown() {
		Bg.reset();
	}

	/** The way BaseFragment.startTask starts a task. */
	private static void startTask(int type, String eid) {
		Bg.app().startService(new Intent(Bg.app(), TasksService.class).putExtra("type", type).putExtra("eid", eid));
	}

	@Test
	public void downloadedEventAndFollowsAreSyncedWithServer() {
		String uid = String.valueOf(SessionManager.getInstance().getUid());
		startTask(5, "5202");
		assertTrue(Bg.runUntil(() -> "303".equals(Bg.value(MatchEventsContract.eventUriById("5202"), "e.pid_1", null))));

		TeamFollowButton team = new TeamFollowButton(Bg.app());
		team.setPid(303);
		team.toggle();
		EventFollowButton event = new EventFollowButton(Bg.app());
		event.setEid(5202);
		event.toggle();
		assertTrue(Bg.runUntil(() -> SettingsStore.contains(Bg.app(), "sync_ufte") && SettingsStore.contains(Bg.app(), "sync_ufe")));
		startTask(3, null);
		startTask(7, null);

		assertTrue(Bg.runUntil(() -> "1".equals(Bg.value(UserFollowTeamsTable.userTeamsUri(uid), "ufte.sync", "ufte.pid=?", "303"))
				&& "1".equals(Bg.value(UserFollowEventsTable.userUfeUri(uid), "ufe.sync", "ufe.eid=?", "5202"))
				&& !SettingsStore.contains(Bg.app(), "sync_ufte") && !SettingsStore.contains(Bg.app(), "sync_ufe")));
		assertTrue("1".equals(Bg.value(UserFollowTeamsTable.userTeamsUri(uid), "ufte.following_status", "ufte.pid=?", "303")));
	}

	@Test
	public void settingsSyncOnResumeClearsFlagAndKeepsItWhenServerRefuses() {
		SettingsStore.putBoolean(Bg.app(), "sync_cfg", true);
		Robolectric.buildActivity(WizardActivity.class).setup();
		Intent sync = shadowOf(Bg.app()).getNextStartedService();
		assertEquals(6, sync.getIntExtra("type", 0));
		runToEnd(sync);
		assertFalse(SettingsStore.getBoolean2(Bg.app(), "sync_cfg", true));

		SessionManager.getInstance().clearSession();
		runToEnd(sync);
		assertTrue(SettingsStore.getBoolean2(Bg.app(), "sync_cfg", false));
	}

	private static void runToEnd(Intent intent) {
		TasksService service = Robolectric.buildService(TasksService.class, intent).create().startCommand(0, 1).get();
		assertTrue(Bg.runUntil(() -> shadowOf(service).isStoppedBySelf()));
	}
}
