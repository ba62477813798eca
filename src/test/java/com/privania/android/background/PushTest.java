/*
 * Robolectric tests that feed push payloads to the app as RECEIVE broadcasts. They then check what
 * ends up in the content providers, the notification manager and the settings store. Each test
 * starts with AppTesting.connect(), ends with AppTesting.reset(), and waits for background work
 * through AppTesting.runUntil, whose result is asserted true. goalPush first makes the app
 * download and store the event, then copies the stored row into a new push that adds one goal. The
 * follow and no-follow tests therefore share the same payload built from stored data.
 */
package com.privania.android.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.privania.android.testing.AppTesting;
import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.database.tables.NewsContract;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.views.buttons.EventFollowButton;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.SettingsStore;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The id is kept as a string for pushes and URIs, and parsed to 5104 for the follow button and
	 * the opened intent.
	 */
	private static final String EID = "5104"; // live in the sample data

	@Before
	public void setUp() {
		AppTesting.connect();
	}

	@After
	public void reset() {
		AppTesting.reset();
	}

	private static void push(Bundle extras) {
		// Setting the package limits delivery to this app's receivers for the messaging RECEIVE
		// action and category.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.privania.android")
				.setPackage("com.privania.android").putExtras(extras);
		AppTesting.app().sendBroadcast(intent);
	}

	private static String event(String column) {
		// Column names take the e. prefix that the event URI's query uses.
		return AppTesting.value(MatchEventsContract.eventUriById(EID), "e." + column, null);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) AppTesting.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** A push for an event not stored yet has the app download it; the next push is built from its row with a goal added. */
	private static Bundle goalPush() {
		Bundle first = new Bundle();
		first.putString("cmd", "event");
		first.putString("eid", EID);
		push(first);
		// pid_1 reading 201 shows the download has been stored, so the projection query below
		// finds the row.
		assertTrue(AppTesting.runUntil(() -> "201".equals(event("pid_1"))));

		Bundle extras = new Bundle();
		// Only the first 37 projection columns are copied. The loop starts at 1, so column 0 is
		// left out of the push.
		String[] columns = Arrays.copyOf(MatchEventsProjection.eventProjection, 37);
		try (Cursor c = AppTesting.app().getContentResolver().query(MatchEventsContract.eventUriById(EID), columns, null, null, null)) {
			c.moveToFirst();
			for (int i = 1; i < columns.length; i++) extras.putString(c.getColumnName(i), c.getString(i));
		}
		extras.putString("cmd", "event");
		// The stored score plus one is the goal this push reports; for example, 2 becomes 3.
		extras.putString("pid_1_score", String.valueOf(Integer.parseInt(extras.getString("pid_1_score")) + 1));
		extras.putString("e_ut", String.valueOf(AppUtils.currentTimeSeconds() + 1));
		return extras;
	}

	@Test
	public void goalInFollowedEventIsStoredAndNotified() {
		Bundle goal = goalPush();
		EventFollowButton follow = new EventFollowButton(AppTesting.app());
		follow.setEid(Integer.parseInt(EID));
		// toggle() has the button write the follow row, and the wait below holds until
		// following_status reads 1 for the current user's uid.
		follow.toggle();
		String uid = String.valueOf(SessionManager.getInstance().getUid());
		assertTrue(AppTesting.runUntil(() -> "1".equals(AppTesting.value(UserFollowEventsTable.userUfeUri(uid), "ufe.following_status", "ufe.eid=?", EID))));

		push(goal);

		// Exactly one notification is expected for the goal.
		assertTrue(AppTesting.runUntil(() -> notifications().size() == 1));
		Bundle shown = notifications().get(0).extras;
		// The text is the new score in brackets, for example [3-1], followed by the goal string.
		assertEquals("[" + goal.getString("pid_1_score") + "-" + goal.getString("pid_2_score") + "] "
				+ AppTesting.app().getString(R.string.alert_text_goal), shown.getCharSequence(Notification.EXTRA_TEXT).toString());
		// GcmEventTask titles the event with the teams' s_name columns (p_name only when they are empty)
		assertEquals("NBU - MBA", shown.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(goal.getString("pid_1_score"), event("pid_1_score"));
		// The last intent saved in the notification's pending intent must open EventActivityPhone
		// with eid 5104.
		Intent[] open = shadowOf(notifications().get(0).contentIntent).getSavedIntents();
		assertEquals(EventActivityPhone.class.getName(), open[open.length - 1].getComponent().getClassName());
		assertEquals(5104, open[open.length - 1].getIntExtra("eid", 0));

		// status 17 counts as an end and is told with the finished text (after the 5 s pause between notifications)
		SettingsStore.remove(AppTesting.app(), "last_notify_time");
		// Copies the goal push, so only the status, update id and time differ.
		Bundle end = new Bundle(goal);
		end.putString("status_descFK", "17");
		end.putString("gcm_update_id", "9017");
		end.putString("e_ut", String.valueOf(AppUtils.currentTimeSeconds() + 2));
		push(end);
		String finished = "[" + goal.getString("pid_1_score") + "-" + goal.getString("pid_2_score") + "] "
				+ AppTesting.app().getString(R.string.alert_text_finished);
		// Uses anyMatch instead of a count, because the goal notification can still be listed.
		assertTrue(AppTesting.runUntil(() -> notifications().stream().anyMatch(n -> finished.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))));
	}

	@Test
	public void goalInUnfollowedEventIsStoredWithoutNotification() {
		Bundle goal = goalPush();
		push(goal);
		// Waiting for the services as well as the stored score means the empty check below cannot
		// pass only because a notification had not yet arrived.
		assertTrue(AppTesting.runUntil(() -> goal.getString("pid_1_score").equals(event("pid_1_score")) && AppTesting.servicesDone()));
		assertTrue(notifications().isEmpty());
	}

	private static void pushNews(String id, String headline) {
		Bundle news = new Bundle();
		news.putString("cmd", "news");
		news.putString("news_id", id);
		news.putString("headline1", headline);
		news.putString("language", "en");
		push(news);
		// Waits until the headline is stored and all services are idle, so each push is fully
		// handled before the next one.
		assertTrue(AppTesting.runUntil(() -> headline.equals(AppTesting.value(NewsContract.getNewsUriById(id), "n.headline1", null)) && AppTesting.servicesDone()));
	}

	@Test
	public void newsPushIsStoredAndNotifiedOnlyWhenNewsNotificationsAreOn() {
		pushNews("76", "Kingsport sign a goalkeeper"); // notify_nw is off after connecting
		pushNews("77", "Late winner at Riverside Park");
		// notify_nw is switched on only before the third push, so only that headline is expected
		// to notify.
		SettingsStore.putBoolean(AppTesting.app(), "notify_nw", true);
		pushNews("78", "Ashford appoint new coach");

		assertTrue(AppTesting.runUntil(() -> notifications().size() == 1));
		// The headline becomes the notification title.
		assertEquals("Ashford appoint new coach", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void settingsPushAppliesAndRemovesSettings() {
		Bundle command = new Bundle();
		command.putString("cmd", "cmd_sp");
		// set carries a JSON object whose values are all strings. The assertions below need
		// notify_nw stored as a boolean and notify_news as an int.
		command.putString("set", "{\"notify_nw\":\"true\",\"notify_news\":\"3600000\",\"pref_news_language\":\"de\"}");
		command.putString("remove", "[\"notify_g_result\"]");
		push(command);

		// The remaining assertions run once the removal is seen, without waiting again.
		assertTrue(AppTesting.runUntil(() -> !SettingsStore.contains(AppTesting.app(), "notify_g_result")));
		assertTrue(SettingsStore.getBoolean2(AppTesting.app(), "notify_nw", false));
		assertEquals(3600000, SettingsStore.getInt(AppTesting.app(), "notify_news", 0));
		assertEquals("de", SettingsStore.getStringOrDefault(AppTesting.app(), "pref_news_language", null));
	}
}
