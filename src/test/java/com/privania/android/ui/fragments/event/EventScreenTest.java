/*
 * Opens the phone event screen for sample events in each state and checks the header, the order of
 * the tabs and what each tab shows. open waits for the progress view to go away, so each check
 * runs after loading has ended in content or an error. tab looks a tab up by its title, selects it
 * without animation and waits until its page shows all the given texts, then returns the page
 * fragment for further checks. Other tests cover notifications cleared on opening, updates to the
 * stored event, commentary refresh, follow buttons and their limit, the tablet's second pane and
 * the analysis screen.
 */
package com.privania.android.ui.fragments.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.b.a.events.CommentaryTable;
import com.privania.android.database.tables.NotificationsContract;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.database.tables.user.UserFollowTournamentsTable;
import com.privania.android.testing.AppTesting;
import com.privania.android.ui.content.Screens;
import com.privania.android.utils.SettingsStore;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.activities_pro.phone.AnalysisActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The event screen, opened as the lists (all extras) and the widget / pushes (eid only) open it. */
@RunWith(RobolectricTestRunner.class)
public class EventScreenTest {

	// sample data: 5101 finished 3-2, 5104 live (30'), 5105 not started, 5305 postponed
	@Before
	public void connect() {
		// Each test runs with a session.
		AppTesting.connect();
	}

	@After
	public void reset() {
		AppTesting.reset();
	}

	private static EventActivityPhone open(Intent intent) {
		EventActivityPhone a = Robolectric.buildActivity(EventActivityPhone.class, intent).setup().get();
		// The progress container stops being visible whether the event loads or fails, so the
		// tests that expect an error use this too.
		assertTrue(AppTesting.runUntil(() -> a.findViewById(R.id.progress_container).getVisibility() != View.VISIBLE));
		return a;
	}

	/** The intent of a widget row or a push: the event id alone. */
	private static EventActivityPhone open(int eid) {
		// Only eid is set, so every other field the screen shows has to be loaded.
		return open(new Intent(AppTesting.app(), EventActivityPhone.class).putExtra("eid", eid));
	}

	/** Whether a shown TextView under root holds the text. */
	private static boolean shows(View root, String text) {
		// Searches Screens.text's "|"-joined text of visible views, so hidden views never match.
		return Screens.text(root, new StringBuilder()).toString().contains(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ViewPager pager(EventActivityPhone a) {
		return a.findViewById(R.id.event_pager);
	}

	/** The tab titles in order. */
	private static String tabs(EventActivityPhone a) {
		// The tab titles joined by commas; the order differs by event status, as the tests below
		// compare.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pager(a).getAdapter().getCount(); i++)
			sb.append(i > 0 ? "," : "").append(pager(a).getAdapter().getPageTitle(i));
		return sb.toString();
	}

	/** Selects the tab with that title and waits until its page shows every text given. */
	private static Fragment tab(EventActivityPhone a, int title, String... texts) {
		ViewPager p = pager(a);
		String name = a.getString(title);
		int pos = 0;
		// Finds the first tab whose title equals the string resource.
		while (!name.equals(p.getAdapter().getPageTitle(pos)))
			pos++;
		// Passing false skips the smooth scroll, so the page is selected at once.
		p.setCurrentItem(pos, false);
		// A final copy of pos for use in the lambda.
		int at = pos;
		// True only once the page fragment exists and shows every given text; a missing fragment
		// counts as not yet shown.
		BooleanSupplier shown = () -> {
			Fragment f = Screens.page(p, at);
			for (String t : texts)
				if (f == null || !shows(f.getView(), t))
					return false;
			return true;
		};
		// The failure message names the tab and the texts it waited for.
		assertTrue(name + " shows " + String.join(", ", texts), AppTesting.runUntil(shown));
		return Screens.page(p, at);
	}

	@Test
	public void finishedEventFromListShowsHeaderAndItsTabs() {
		// Opened with every extra a list row passes, and the teams' short names in the header come
		// from these extras.
		EventActivityPhone a = open(new Intent(AppTesting.app(), EventActivityPhone.class).putExtra("eid", 5101).putExtra("sp_tid", 11)
				.putExtra("pid_1", 201).putExtra("pid_2", 202).putExtra("t1_p_name", "NBU").putExtra("t2_p_name", "ASH")
				.putExtra("prop_livestats", 1).putExtra("status_type", "finished").putExtra("start_ts", 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.event_container).getVisibility());
		assertEquals("NBU", text(a, R.id.head_team_1_name));
		assertEquals("ASH", text(a, R.id.head_team_2_name));
		// The intent carries no score, so 3 and 2 show that the event itself was loaded.
		assertEquals("3", text(a, R.id.head_team_1_result));
		assertEquals("2", text(a, R.id.head_team_2_result));
		assertEquals("FT", text(a, R.id.header_status));
		// A finished event puts Details first and Info last.
		assertEquals("Details,Commentary,Statistics,Standings,Lineups,Teams,Top scorers,Cards,Games,News,Info", tabs(a));
	}

	@Test
	public void liveEventFromPushShowsScoreAndRefreshesCommentary() {
		ContentValues push = new ContentValues();
		push.put("gcm_id", 1);
		push.put("object", "event");
		push.put("object_id", 5104);
		push.put("title", "Goal!");
		// Stores a notification row for event 5104, as a received push would.
		AppTesting.app().getContentResolver().insert(NotificationsContract.getNotificationsUri(), push);
		EventActivityPhone a = open(5104);
		assertTrue("opening the event clears its notifications",
				AppTesting.runUntil(() -> AppTesting.value(NotificationsContract.getNotificationsUri(), "title", "object_id=?", "5104") == null));
		assertEquals("1", text(a, R.id.head_team_1_result));
		assertEquals("0", text(a, R.id.head_team_2_result));
		// A live header shows the match minute, such as 30', instead of a status word.
		assertTrue(text(a, R.id.header_status).matches("\\d+'"));
		// A live event puts Details and Commentary first and moves Info ahead of Lineups.
		assertEquals("Details,Commentary,Statistics,Info,Lineups,Teams,Games,Standings,Top scorers,Cards,News", tabs(a));
		// a push or a sync rewrites the stored event: the header follows
		ContentValues goal = new ContentValues();
		goal.put("pid_1_score", "2");
		// Only pid_1_score changes, and the header must show the new 2 without being reopened.
		AppTesting.app().getContentResolver().update(MatchEventsContract.eventUriById("5104"), goal, null, null);
		assertTrue(AppTesting.runUntil(() -> "2".equals(text(a, R.id.head_team_1_result))));

		CommentaryFragment c = (CommentaryFragment) tab(a, R.string.game_commentary, "We are under way.");
		assertNotNull("a live event's commentary refreshes", ReflectionHelpers.getField(c, "refreshTimer"));
		// Deleting every stored commentary row must empty the page, and refreshContent must then
		// bring the text back.
		AppTesting.app().getContentResolver().delete(CommentaryTable.getCommentariesUri(), null, null);
		assertTrue(AppTesting.runUntil(() -> !shows(c.getView(), "We are under way.")));
		c.refreshContent();
		assertTrue(AppTesting.runUntil(() -> shows(c.getView(), "We are under way.")));
	}

	@Test
	public void notStartedEventShowsKickOffTimeAndCountdownFirst() {
		EventActivityPhone a = open(5105);
		// Before kick-off the score is hidden but keeps its space (INVISIBLE), while the countdown
		// timer is shown.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.head_team_1_result).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.head_event_timer).getVisibility());
		// Info comes first for an event that has not started.
		assertEquals("Info,Standings,News,Games,Teams,Lineups,Top scorers,Cards,Details,Statistics", tabs(a));
		tab(a, R.string.game_informations, "Harbour Road", "Alan Pike");
		// The countdown must show some hours or minutes left, not 0 and 0.
		assertTrue(AppTesting.runUntil(() -> !"0".equals(text(a, R.id.hours_value)) || !"0".equals(text(a, R.id.minutes_value))));
		// Details has nothing yet, so it shows the no-data text.
		tab(a, R.string.label_game_details, a.getString(R.string.nodata_noinfo));
	}

	@Test
	public void postponedEventShowsStatusInsteadOfTime() {
		EventActivityPhone a = open(5305);
		// "Post." takes the status slot, the timer is removed from the layout (GONE) and the score
		// is hidden.
		assertEquals("Post.", text(a, R.id.header_status));
		assertEquals(View.GONE, a.findViewById(R.id.head_event_timer).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.head_team_1_result).getVisibility());
	}

	@Test
	public void unknownEventOrNoNetworkShowsError() {
		EventActivityPhone a = open(999);
		assertEquals(View.VISIBLE, a.findViewById(R.id.nocontent_container).getVisibility());
		// An unknown id gives the general error text.
		assertEquals(a.getString(R.string.error_unknown), text(a, R.id.nocontent_text));

		// From here on there is no active network, so opening another event must give the
		// no-network text instead.
		shadowOf((ConnectivityManager) AppTesting.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		EventActivityPhone offline = open(5102);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.nocontent_container).getVisibility());
		assertEquals(a.getString(R.string.error_nonet), text(offline, R.id.nocontent_text));
	}

	@Test
	public void incidentsStatsAndLineups() {
		EventActivityPhone a = open(5101);
		// The details of the finished game list its incidents, such as a scored penalty and a red
		// card at 88'.
		View incidents = tab(a, R.string.label_game_details, "Penalty scored", "Red card", "88'").getView();
		// scrolling the open page moves the header up with it
		((ListView) incidents.findViewById(R.id.fragment_listview)).scrollListBy(200);
		// The header moves up, to a negative translationY, as the list scrolls.
		assertTrue(AppTesting.runUntil(() -> a.findViewById(R.id.event_header_container).getTranslationY() < 0));
		View stats = tab(a, R.string.game_statistics, "Possession", "54", "46").getView();
		// Recorded after switching tabs, so the check below sees only the change caused by the
		// statistics list's own scroll.
		float before = a.findViewById(R.id.event_header_container).getTranslationY();
		((ListView) stats.findViewById(R.id.fragment_listview)).scrollListBy(50);
		assertTrue("the shown page takes over the header", AppTesting.runUntil(() -> a.findViewById(R.id.event_header_container).getTranslationY() != before));
		View formation = tab(a, R.string.game_lineup, "Owen Schuster", "Harry Wade").getView();
		// The visitor selector swaps the formation to the other team's players.
		formation.findViewById(R.id.visitor_team_selector).performClick();
		assertTrue(AppTesting.runUntil(() -> shows(formation, "Andre Santos") && !shows(formation, "Owen Schuster")));
		View lineup = tab(a, R.string.default_label_teams, "Goalkeeper", "Owen Schuster").getView();
		lineup.findViewById(R.id.visitor_team_selector).performClick();
		assertTrue(AppTesting.runUntil(() -> shows(lineup, "Andre Santos")));
	}

	@Test
	public void standingsTopscorersCardsGamesAndNews() {
		EventActivityPhone a = open(5104);
		// The standings of the live game's tournament must list both teams under the regular
		// season.
		tab(a, R.string.game_standings, "Regular season", "Northbridge United", "Millbrook Athletic");
		View scorers = tab(a, R.string.game_topscorers, "Harry Wade", "Jan Sutton").getView();
		// the menu groups the players by team, under team headings
		shadowOf(a).clickMenuItem(R.id.menu_group);
		// After grouping, the page's card_title shows the team heading MBA.
		assertTrue(AppTesting.runUntil(() -> shows(scorers.findViewById(R.id.card_title), "MBA")));
		View cards = tab(a, R.string.game_cards, "Diego Richter").getView();
		// The same menu item is clicked again with Cards shown, and that page must group its
		// players as well.
		shadowOf(a).clickMenuItem(R.id.menu_group);
		assertTrue(AppTesting.runUntil(() -> shows(cards.findViewById(R.id.card_title), "MBA")));
		tab(a, R.string.default_label_games, "FT", "MBA");
		tab(a, R.string.label_news, "Preview: Kingsport City v Northbridge United");
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void commentaryIsInDeviceLanguage() {
		// Under the de-rDE qualifier the commentary must arrive in German, as its final line
		// shows.
		EventActivityPhone a = open(5101);
		Fragment c = tab(a, R.string.game_commentary, "Abpfiff: 3:2.");
		assertNull("a finished event's commentary does not refresh", ReflectionHelpers.getField(c, "refreshTimer"));
	}

	@Test
	public void profileFollowButtonsStoreAndSyncFollows() {
		EventActivityPhone a = open(5105);
		View profile = tab(a, R.string.game_informations, "Harbour Road").getView();
		// The session's user id, as a string for the table URIs.
		String uid = String.valueOf(SessionManager.getInstance().getUid());
		// the follow rows are read joined with the tournament, as the tournament lists store it
		ContentValues tournament = new ContentValues();
		tournament.put("sp_tid", 11);
		tournament.put("name", "Northern Premier Division");
		AppTesting.app().getContentResolver().insert(TournamentTable.getTournamentsUri(), tournament);
		// Taps the event follow button, the tournament follow button and both team follow buttons.
		for (int id : new int[]{R.id.event_follow_button, R.id.tournament_follow_button, R.id.team_1_follow_button, R.id.team_2_follow_button})
			profile.findViewById(id).performClick();

		// Each follow must be stored with sync set to 1: event 5105, tournament 11 (the row
		// inserted above) and teams 203 and 201.
		assertTrue(AppTesting.runUntil(() -> "1".equals(AppTesting.value(UserFollowEventsTable.userUfeUri(uid), "ufe.sync", "ufe.eid=?", "5105"))
				&& "1".equals(AppTesting.value(UserFollowTournamentsTable.userTournamentsUri(uid), "ufto.sync", "ufto.sp_tid=?", "11"))
				&& "1".equals(AppTesting.value(UserFollowTeamsTable.userTeamsUri(uid), "ufte.sync", "ufte.pid=?", "203"))
				&& "1".equals(AppTesting.value(UserFollowTeamsTable.userTeamsUri(uid), "ufte.sync", "ufte.pid=?", "201"))));
		// The event and team 201 must also be stored as followed.
		assertEquals("1", AppTesting.value(UserFollowEventsTable.userUfeUri(uid), "ufe.following_status", "ufe.eid=?", "5105"));
		assertEquals("1", AppTesting.value(UserFollowTeamsTable.userTeamsUri(uid), "ufte.following_status", "ufte.pid=?", "201"));

		// A new screen for the same event must read the stored follows and show all four buttons
		// checked.
		View again = tab(open(5105), R.string.game_informations, "Harbour Road").getView();
		for (int id : new int[]{R.id.event_follow_button, R.id.tournament_follow_button, R.id.team_1_follow_button, R.id.team_2_follow_button})
			assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
	}

	@Test
	public void followLimitReachedShowsDialogInsteadOfFollowing() {
		// The team follow limit is set to one, stored as a string.
		SettingsStore.putString(AppTesting.app(), "ufte_max", "1");
		EventActivityPhone a = open(5105);
		View profile = tab(a, R.string.game_informations, "Harbour Road").getView();
		profile.findViewById(R.id.team_1_follow_button).performClick();
		assertTrue(AppTesting.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.max_team_exceeded)));
		// After the dialog the button stays unchecked and no sync value exists for team 203, so
		// the follow was refused.
		assertFalse(((CompoundButton) profile.findViewById(R.id.team_1_follow_button)).isChecked());
		assertNull(AppTesting.value(UserFollowTeamsTable.userTeamsUri(String.valueOf(SessionManager.getInstance().getUid())), "ufte.sync", "ufte.pid=?", "203"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletShowsEventInSecondPane() {
		// Started with an eid extra, the tablet main screen must show that event in its second
		// pane.
		MainActivityTablet t = Robolectric.buildActivity(MainActivityTablet.class,
				new Intent(AppTesting.app(), MainActivityTablet.class).putExtra("eid", 5101)).setup().get();
		View pane = t.findViewById(R.id.secondary_content_container);
		assertTrue(AppTesting.runUntil(() -> shows(pane, "NBU") && shows(pane, "ASH") && shows(pane, "FT") && shows(pane, "Red card")));
		// The pane must not show the generic failure text.
		assertFalse(shows(pane, "Something went wrong"));
	}

	@Test
	public void analysisScreenShowsStoredEventAndErrorForUnknown() {
		// Opening the event screen first loads event 5101, which the analysis screen is then
		// expected to show.
		open(5101);
		AnalysisActivityPhone a = Robolectric.buildActivity(AnalysisActivityPhone.class,
				new Intent(AppTesting.app(), AnalysisActivityPhone.class).putExtra("eid", 5101)).setup().get();
		assertTrue(AppTesting.runUntil(() -> a.findViewById(R.id.analysis_pager) != null));
		// cursorData is reached by reflection through mContent and holds the event's ids.
		Bundle event = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mContent"), "cursorData");
		assertEquals("5101 201 202", event.getInt("eid") + " " + event.getInt("pid_1") + " " + event.getInt("pid_2"));
		// The analysis pager has a single page for this event.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.analysis_pager)).getAdapter().getCount());

		AnalysisActivityPhone unknown = Robolectric.buildActivity(AnalysisActivityPhone.class,
				new Intent(AppTesting.app(), AnalysisActivityPhone.class).putExtra("eid", 999)).setup().get();
		// An unknown id must end in the general error text.
		assertTrue(AppTesting.runUntil(() -> unknown.getString(R.string.error_unknown).equals(text(unknown, R.id.nocontent_text))));
	}
}
