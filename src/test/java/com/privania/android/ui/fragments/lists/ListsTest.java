/*
 * Robolectric tests that drive the list screens on phone and tablet layouts and check both the
 * screens and the server that AppTesting serves. The flows covered are following a tournament or
 * team from the category screens, seeing it on the my-lists screens and having TeamSyncTask send
 * it; the followed-teams news feed with delete-all, undo, mark-all-read and opening an article;
 * and a stored notification that opens its event and then leaves the list. The helper shows polls
 * until a tagged fragment lists a text. The helper addMore goes from a my-list screen's add-more
 * item into the category screen and taps England.
 */
package com.privania.android.ui.fragments.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.testing.AppTesting;
import com.privania.android.database.tables.NewsContract;
import com.privania.android.database.tables.NotificationsContract;
import com.privania.android.ui.activities.MyTeamsActivity;
import com.privania.android.ui.activities.MyTournamentsActivity;
import com.privania.android.ui.activities.NotificationActivity;
import com.privania.android.ui.activities.phone.CategoryActivityPhone;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.ui.activities.phone.NewsItemActivityPhone;
import com.privania.android.ui.activities.tablet.CategoryActivityTablet;
import com.privania.android.ui.content.ContentType;
import com.privania.android.ui.content.Screens;
import com.privania.android.utils.SettingsStore;
import com.privania.android.utils.task.TeamSyncTask;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Before
	public void signIn() {
		AppTesting.connect();
	}

	@After
	public void reset() {
		AppTesting.reset();
	}

	/** The fragment the activity shows under the tag once it holds the text. */
	private static Fragment shows(FragmentActivity a, String tag, String text) {
		// runUntil reports whether the condition came true in time. Both checks are needed because
		// rows cannot be read before the tagged fragment exists. On failure the message lists the
		// rows that were shown.
		if (!AppTesting.runUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& Screens.rows(a.getSupportFragmentManager().findFragmentByTag(tag)).contains(text)))
			throw new AssertionError(text + " not in " + Screens.rows(a.getSupportFragmentManager().findFragmentByTag(tag)));
		// The fragment is looked up again here rather than taken from inside the lambda.
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Opens the category screen from "add more" of a my-list screen (type 1 tournaments, 2 teams). */
	private static CategoryActivityPhone addMore(Class<? extends Activity> my, int type) {
		// setup() takes the activity through create, start and resume before the menu click.
		Activity a = Robolectric.buildActivity(my).setup().get();
		shadowOf(a).clickMenuItem(R.id.add_more);
		// Robolectric records started intents instead of launching them, so the test builds the
		// next activity itself from this intent.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CategoryActivityPhone.class.getName(), next.getComponent().getClassName());
		// getIntExtra defaults to 0, so a missing extra fails against the expected 1 or 2.
		assertEquals(type, next.getIntExtra("type", 0));
		CategoryActivityPhone cat = Robolectric.buildActivity(CategoryActivityPhone.class, next).setup().get();
		// The returned screen shows England's entries in the same "frg_cat_pri" fragment tag.
		Screens.clickRow(shows(cat, "frg_cat_pri", "England"), "England");
		return cat;
	}

	@Test
	public void tournamentFollowedFromCountryListShowsInMyTournaments() {
		CategoryActivityPhone cat = addMore(MyTournamentsActivity.class, 1);
		Fragment tournaments = shows(cat, "frg_cat_pri", "Northern Premier Division");
		// After the country tap, rows from another region such as "Rheinland" must not be listed.
		assertFalse(Screens.rows(tournaments).contains("Rheinland"));
		Screens.clickRow(tournaments, "Northern Premier Division");

		// A freshly built my-tournaments screen must read the follow back from storage.
		MyTournamentsActivity my = Robolectric.buildActivity(MyTournamentsActivity.class).setup().get();
		shows(my, "frg_myto", "Northern Premier Division");
	}

	@Test
	public void teamFollowedFromTournamentTeamsShowsInMyTeams() {
		CategoryActivityPhone cat = addMore(MyTeamsActivity.class, 2);
		Screens.clickRow(shows(cat, "frg_cat_pri", "Northern Premier Division"), "Northern Premier Division");
		Screens.clickRow(shows(cat, "frg_cat_pri", "MBA|"), "MBA|");

		MyTeamsActivity my = Robolectric.buildActivity(MyTeamsActivity.class).setup().get();
		// Only the team that was tapped is followed; the other team, ASH, must not appear.
		assertFalse(Screens.rows(shows(my, "frg_myte", "MBA|")).contains("ASH|"));

		// the tablet's two-pane category screen: a team row tap follows too, and the sync sends it
		RuntimeEnvironment.setQualifiers("+sw600dp");
		Intent teams = new Intent(RuntimeEnvironment.getApplication(), CategoryActivityTablet.class).putExtra("type", 2);
		CategoryActivityTablet tablet = Robolectric.buildActivity(CategoryActivityTablet.class, teams).setup().get();
		Screens.clickRow(shows(tablet, "frg_cat_pri", "England"), "England");
		// On the tablet, a pick in the primary pane lists its children in the secondary
		// "frg_cat_sec" pane.
		Screens.clickRow(shows(tablet, "frg_cat_sec", "Northern Premier Division"), "Northern Premier Division");
		Screens.clickRow(shows(tablet, "frg_cat_sec", "KPC|"), "KPC|");
		assertTrue(AppTesting.runUntil(() -> SettingsStore.contains(tablet, "sync_ufte")));
		// The task runs on the test thread here, with null as its second argument.
		new TeamSyncTask(tablet, null).run();
		int uid = SessionManager.getInstance().getUid();
		// The server's team list for this user must come to include a team with pid 203.
		assertTrue(AppTesting.runUntil(() -> AppTesting.server("/users/" + uid + "/teams", null).contains("\"pid\":203")));
	}

	/**
	 * Returns the status column of the news row with this id, or -9 when no row matches, a value
	 * apart from the 0, 1 and 2 the test checks. The cursor is closed by try-with-resources.
	 */
	private static int status(String newsId) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewsContract.getNewsUri(),
				new String[]{"status"}, "news_id=?", new String[]{newsId}, null)) {
			return c.moveToFirst() ? c.getInt(0) : -9;
		}
	}

	@Test
	public void myNewsShowFollowedTeamsNewsWithUndoableBulkActionsAndOpenArticle() {
		// Goes straight to the team category screen with type 2, without passing through the
		// my-teams screen.
		Intent teams = new Intent(RuntimeEnvironment.getApplication(), CategoryActivityPhone.class).putExtra("type", 2);
		CategoryActivityPhone cat = Robolectric.buildActivity(CategoryActivityPhone.class, teams).setup().get();
		Screens.clickRow(shows(cat, "frg_cat_pri", "England"), "England");
		Screens.clickRow(shows(cat, "frg_cat_pri", "Northern Premier Division"), "Northern Premier Division");
		Screens.clickRow(shows(cat, "frg_cat_pri", "NBU|"), "NBU|");
		assertTrue(AppTesting.runUntil(() -> SettingsStore.contains(cat, "sync_ufte")));
		new TeamSyncTask(cat, null).run();
		assertTrue(AppTesting.runUntil(() -> !SettingsStore.contains(cat, "sync_ufte")));

		// The feed is opened as ContentType.NEWS with no extra arguments.
		MainActivityPhone main = Screens.open(ContentType.NEWS, new Bundle());
		Fragment news = shows(main, "user_nf", "Preview: Kingsport City");
		String rows = Screens.rows(news);
		assertTrue(rows, rows.contains("Northbridge edge Ashford"));
		// Articles about teams that were not followed must not appear in the feed.
		assertFalse(rows, rows.contains("Torfestival"));
		assertFalse(rows, rows.contains("Lindental"));
		// each article's source line names its own site
		assertTrue(rows, rows.contains("|matchday.example|") && rows.contains("|kickoffdaily.example|"));

		// Delete-all empties the list and offers undo. Meanwhile article 8 holds status 2; undo
		// brings it back to 1, and mark-all-read then sets articles 8 and 1 to 0.
		shadowOf(main).clickMenuItem(R.id.menu_delete_all);
		String undo = main.getString(R.string.button_undo);
		// Waits for both the undo view in the window and the empty list, since the two may not
		// appear in the same pass.
		assertTrue(AppTesting.runUntil(() -> Screens.find(main.getWindow().getDecorView(), undo) != null && Screens.rows(news).isEmpty()));
		assertEquals(2, status("8"));
		Screens.find(main.getWindow().getDecorView(), undo).performClick();
		assertTrue(AppTesting.runUntil(() -> Screens.rows(news).contains("Preview: Kingsport City")));
		assertEquals(1, status("8"));

		shadowOf(main).clickMenuItem(R.id.menu_mark_all_as_read);
		assertTrue(AppTesting.runUntil(() -> status("8") == 0 && status("1") == 0));

		Screens.clickRow(news, "Preview: Kingsport City");
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsItemActivityPhone.class.getName(), article.getComponent().getClassName());
		// The row's article goes out as the int extra news_id, here 8.
		assertEquals(8, article.getIntExtra("news_id", 0));
		NewsItemActivityPhone item = Robolectric.buildActivity(NewsItemActivityPhone.class, article).setup().get();
		WebView web = item.findViewById(R.id.news_item_webview);
		assertNotNull(web);
		// The article screen loads its page into the WebView by a URL ending in the article id.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/id/8"));
	}

	@Test
	public void notificationListOpensEventAndRemovesIt() throws Exception {
		// parseNotification only appends provider operations to ops. applyBatch on the app's
		// authority writes them, and n_ut is given in seconds.
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		NotificationsContract.parseNotification(new JSONObject().put("gcm_id", 7).put("uid", 1).put("object", "event").put("object_id", 5104)
				.put("title", "Goal! Northbridge 1-0").put("text", "Harry Wade 12'").put("n_ut", System.currentTimeMillis() / 1000), ops);
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch("com.privania.android", ops);

		NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		Fragment list = shows(a, "frg_cat", "Goal! Northbridge 1-0");
		Screens.clickRow(list, "Goal! Northbridge 1-0");
		Intent event = shadowOf(a).getNextStartedActivity();
		assertEquals(EventActivityPhone.class.getName(), event.getComponent().getClassName());
		// The notification's object_id, 5104, arrives as the event screen's eid extra.
		assertEquals(5104, event.getIntExtra("eid", 0));
		String empty = a.getString(R.string.nodata_notifications);
		// Once opened, the notification leaves the list, and the fragment's view then shows the
		// empty-notifications text. Screens.text gathers the view's text into the builder.
		assertTrue(AppTesting.runUntil(() -> Screens.text(list.getView(), new StringBuilder()).toString().contains(empty)));
	}
}
