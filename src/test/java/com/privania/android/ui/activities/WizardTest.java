/*
 * Walks the signup wizard against the test server. The first test pages through the country,
 * tournament and team pages, follows a tournament and a team from their lists, and finishes into
 * the phone main screen. It then checks that the follows reached the local tables, the server and
 * the drawer. A second test starts the wizard offline, expects its no-content view, and waits for
 * a connectivity broadcast to bring up a pager with four pages. The helpers list and follow find a
 * page's ListView by fragment class and tap an item row by a column value, as a user would.
 */
package com.privania.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.privania.android.testing.AppTesting.runUntil;
import static com.privania.android.testing.AppTesting.server;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.testing.AppTesting;
import com.privania.android.database.tables.TeamsContract;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.database.tables.user.UserFollowTournamentsTable;
import com.privania.android.ui.fragments.wizard.TopTeamsWizardFragment;
import com.privania.android.ui.fragments.wizard.TournamentsWizardFragment;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.ui.content.ContentType;
import com.privania.android.ui.content.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	@Before
	@After
	public void reset() {
		AppTesting.reset();
	}

	@Test
	public void wizardFollowsReachServerAndDrawer() {
		// AppTesting.connect returns the intent the wizard is started with, and the controller is
		// kept so it can drive the rest of the lifecycle later.
		ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class, AppTesting.connect()).setup();
		WizardActivity wizard = controller.get();
		ListView tournaments = list(wizard, TournamentsWizardFragment.class), teams = list(wizard, TopTeamsWizardFragment.class);
		// popular tournaments in the user's country (US): both, each under a header, and "add more"; the US top division: header + 4 teams
		// Android tells the observers of a changed URI's descendants too (tournaments -> tournaments/popular), Robolectric does not
		assertTrue(runUntil(() -> {
			// Notifying on every poll, not only once, means a loader that registers after an
			// earlier notification still receives one.
			wizard.getContentResolver().notifyChange(TournamentTable.getPopularTournamentsUri(), null);
			return tournaments.getAdapter().getCount() == 5 && teams.getAdapter().getCount() == 5;
		}));
		// The first page is titled with the user's country, and the previous button is disabled
		// there.
		assertEquals("USA", wizard.getToolbar().getTitle().toString());
		assertFalse(wizard.findViewById(R.id.wizard_btn_previ_ripple).isEnabled());

		wizard.findViewById(R.id.wizard_btn_next).performClick();
		// One step forward shows the popular tournaments page and enables previous; the
		// back-and-forth that follows checks both directions.
		assertEquals(wizard.getString(R.string.label_popular_tournaments), wizard.getToolbar().getTitle().toString());
		assertTrue(wizard.findViewById(R.id.wizard_btn_previ_ripple).isEnabled());
		wizard.findViewById(R.id.wizard_btn_previ_ripple).performClick();
		assertEquals("USA", wizard.getToolbar().getTitle().toString());
		wizard.findViewById(R.id.wizard_btn_next).performClick();
		int uid = SessionManager.getInstance().getUid();
		int tid = 13, pid = 403;
		follow(tournaments, "sp_tid", tid);
		// A tapped follow is stored locally first, so following_status is "1" for tournament 13
		// before any sync runs.
		assertEquals("1", AppTesting.value(UserFollowTournamentsTable.userTournamentsUri(String.valueOf(uid)), "following_status", "ufto.sp_tid=?", String.valueOf(tid)));

		wizard.findViewById(R.id.wizard_btn_next).performClick();
		// The click above brought up the teams page, and team 403 is followed from its list.
		follow(teams, "pid", pid);
		assertEquals("1", AppTesting.value(UserFollowTeamsTable.userTeamsUri(String.valueOf(uid)), "following_status", "ufte.pid=?", String.valueOf(pid)));
		// from the wizard a follow also counts as popular in the user's country (403 was not)
		assertEquals("1", AppTesting.value(TeamsContract.getPopularTeamsUri(), "po.popular", "te.pid=? AND po.country_code='us'", String.valueOf(pid)));

		wizard.findViewById(R.id.wizard_btn_next).performClick();
		// On the last page the next button reads as done, and tapping it must start the main
		// screen and finish the wizard.
		assertEquals(wizard.getString(R.string.done_button_label), ((Button) wizard.findViewById(R.id.wizard_btn_next)).getText().toString());
		wizard.findViewById(R.id.wizard_btn_next).performClick();
		Intent main = shadowOf(wizard).getNextStartedActivity();
		assertEquals(MainActivityPhone.class.getName(), main.getComponent().getClassName());
		assertTrue(wizard.isFinishing());
		// Robolectric only marks the wizard as finishing, so the controller drives pause, stop and
		// destroy to make the pages' stop callbacks run.
		controller.pause().stop().destroy();

		// the pages' stop starts the follow syncs
		assertTrue(runUntil(() -> server("/users/" + uid + "/tournaments", null).contains("\"sp_tid\":" + tid)
				&& server("/users/" + uid + "/teams", null).contains("\"pid\":" + pid)));

		// the main screen's drawer lists the followed tournament and team, and opens their screens
		MainActivityPhone home = Robolectric.buildActivity(MainActivityPhone.class, main).setup().get();
		ListView drawer = (ListView) home.getNavigationDrawer().getView();
		// With one tournament and one team followed, the drawer holds 15 rows, and rows 6 and 9
		// are the two follows.
		assertTrue(runUntil(() -> drawer.getCount() == 15));
		assertEquals("Coastal Soccer League", Flow.click(drawer, 6));
		assertEquals(ContentType.TOURNAMENT, home.mPrimary.getContentType());
		assertEquals("Cape Ridge SC", Flow.click(drawer, 9));
		assertEquals(ContentType.TEAM, home.mPrimary.getContentType());
	}

	@Test
	public void wizardWaitsForNetwork() {
		Intent next = AppTesting.connect();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// No active network before the wizard is built, so it starts in its waiting state.
		shadowOf(cm).setActiveNetworkInfo(null);
		WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.nocontent_container).getVisibility());
		assertEquals(View.GONE, wizard.findViewById(R.id.wizard_container).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		// After restoring the network info, the test sends the connectivity broadcast itself, and
		// the wizard reacts to it by building its pager.
		wizard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// viewPager stays null until the wizard builds its pages, so a non-null value marks the
		// switch from waiting to content.
		assertTrue(runUntil(() -> wizard.viewPager != null));
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.wizard_container).getVisibility());
		assertEquals(4, wizard.viewPager.getAdapter().getCount());
	}

	static ListView list(WizardActivity wizard, Class<?> page) {
		// Classes are compared exactly, so a subclass of page does not match; when nothing
		// matches, the method returns null.
		for (Fragment f : wizard.getSupportFragmentManager().getFragments())
			if (f.getClass() == page)
				return Screens.list(f.getView());
		return null;
	}

	/** Taps the item row (not a header) whose column holds the id, as the user does. */
	static void follow(ListView list, String column, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// View type 1 marks item rows; headers and other rows give null and are skipped.
			Object item = list.getAdapter().getItemViewType(i) == 1 ? list.getAdapter().getItem(i) : null;
			// Item rows are expected to come back as a Cursor at that row, so the column is read
			// straight from it.
			if (item instanceof Cursor && ((Cursor) item).getInt(((Cursor) item).getColumnIndex(column)) == id) {
				// A fresh row view from the adapter is passed to performItemClick, which calls the
				// list's item click listener as a tap would.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				// Idling lets the follow's work finish before the caller checks the tables.
				AppTesting.idle();
				return;
			}
		}
		// Fails with the column and the id when no item row holds that id.
		throw new AssertionError("no row with " + column + " " + id);
	}
}
