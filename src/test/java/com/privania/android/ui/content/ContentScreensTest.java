/*
 * Checks the list and content screens of the phone main activity against the test server's sample
 * data; each test signs in first and resets afterwards. The day helper turns an event's start_ts
 * from the server into days from today, so assertions hold for sample games that fall on either
 * side of midnight. Tests follow events and check the 121-page My games pager with its live filter
 * and date picker. Others cover the three-page today screen and the tournament and team pagers,
 * reading what each page shows through Screens.
 */
package com.privania.android.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.adapters.BaseListAdapter;
import com.privania.android.testing.AppTesting;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.ui.fragments.eventlist.UserDayEventsFragment;
import com.privania.android.ui.views.buttons.EventFollowButton;
import com.privania.android.utils.task.EventSyncTask;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	@Before
	public void signIn() {
		AppTesting.connect();
	}

	@After
	public void reset() {
		AppTesting.reset();
	}

	/** The day the event starts on (the server's sample places it relative to now), in days after today. */
	private static int day(int eid) {
		// Reads the first start_ts value, in seconds, from the event's JSON on the server.
		Matcher m = Pattern.compile("\"start_ts\":(\\d+)").matcher(AppTesting.server("/events/" + eid, null));
		assertTrue(m.find());
		// Converts those seconds to a date in the device's zone and counts whole days from today;
		// a game that started at 23:50 yesterday, checked at 00:10, gives -1.
		return (int) ChronoUnit.DAYS.between(LocalDate.now(), Instant.ofEpochSecond(Long.parseLong(m.group(1))).atZone(ZoneId.systemDefault()).toLocalDate());
	}

	@Test
	public void myGamesShowFollowedGamesOfEachDayAndDatePickerMovesPager() {
		for (int eid : new int[]{5104, 5105, 5101, 5204, 5301}) {
			EventFollowButton follow = new EventFollowButton(RuntimeEnvironment.getApplication());
			follow.setEid(eid);
			// Each follow goes through the app's button and then the sync task, so all five are
			// sent before the main screen loads.
			Screens.follow(follow, "sync_ufe", new EventSyncTask(RuntimeEnvironment.getApplication(), null));
		}
		MainActivityPhone main = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
		ViewPager pager = main.findViewById(R.id.events_pager);
		// Sixty days on either side of today, plus today itself, give 121 pages, with today at
		// index 60.
		assertEquals(121, pager.getAdapter().getCount());
		assertEquals(60, pager.getCurrentItem());
		// page 60 is today; 5104 (MBA) is live, 5105 (KPC) kicks off later: around midnight on the day before or after
		int live = 60 + day(5104), next = 60 + day(5105);
		pager.setCurrentItem(next);
		assertTrue(AppTesting.runUntil(() -> Screens.rows(Screens.page(pager, next)).contains("|KPC|")));
		pager.setCurrentItem(live);
		assertTrue(AppTesting.runUntil(() -> Screens.rows(Screens.page(pager, live)).contains("|MBA|")));
		// ASH plays three days back (page 57 below), so it must not appear on the live game's
		// page.
		assertFalse(Screens.rows(Screens.page(pager, live)).contains("ASH"));
		// the filter (today's page only) leaves its live games
		pager.setCurrentItem(60);
		// The live filter is clicked while today's page is shown.
		shadowOf(main).clickMenuItem(R.id.game_filter_live);
		String none = main.getString(R.string.nodata_myevents_nogames);
		// If the live game is today, MBA must remain; otherwise today has nothing live and the
		// empty text is expected. Either way KPC, which has not started, must be gone.
		assertTrue(AppTesting.runUntil(() -> (live == 60 ? Screens.rows(Screens.page(pager, 60)).contains("|MBA|")
				: Screens.text(Screens.page(pager, 60).getView(), new StringBuilder()).toString().contains(none))
				&& !Screens.rows(Screens.page(pager, 60)).contains("KPC")));

		// Calling the page's a with a date three days back acts as a pick in the date picker, so
		// the pager must move to 60 - 3 = 57 and show that day's game.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		((UserDayEventsFragment) Screens.page(pager, 60)).a(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertTrue(AppTesting.runUntil(() -> pager.getCurrentItem() == 57
				&& Screens.rows(Screens.page(pager, 57)).contains("|NBU|3|ASH|2|")));

		// yesterday holds games of two tournaments: the second one's header opens that tournament
		pager.setCurrentItem(59);
		assertTrue(AppTesting.runUntil(() -> Screens.rows(Screens.page(pager, 59)).contains("|VOB|")
				&& Screens.rows(Screens.page(pager, 59)).contains("|HCF|")));
		ListView list = Screens.list(Screens.page(pager, 59).getView());
		BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();
		// Starting at 1 skips the header at position 0, so the loop stops on the second
		// tournament's header.
		int header = 1;
		while (!adapter.isSectionHeader(header))
			header++;
		View row = adapter.getView(header, null, list);
		String name = ((TextView) row.findViewById(R.id.card_title)).getText().toString();
		// A header tap opens the tournament in the main screen's pane: its pager appears, the
		// toolbar takes the header's title and no activity is started.
		list.performItemClick(row, header, list.getItemIdAtPosition(header));
		assertTrue(AppTesting.runUntil(() -> main.findViewById(R.id.tournament_pager) != null));
		assertEquals(name, main.getToolbar().getTitle().toString());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void todayListsGamesByStatusAndEmptyStatusShowsEmptyText() {
		MainActivityPhone main = Screens.open(ContentType.EVENTS_TODAY, new Bundle());
		ViewPager pager = main.findViewById(R.id.events_pager);
		// Three status pages, with the middle one selected first.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		// the live games 5302 (Lighthouse FC) and 5104 (Millbrook Athletic) kicked off minutes ago: just after midnight, yesterday
		String empty = main.getString(R.string.nodata_noinfo);
		// Whichever live game started today is expected first; if both started yesterday, neither
		// is listed and the page shows the empty text.
		String first = day(5302) == 0 ? "Lighthouse FC" : day(5104) == 0 ? "Millbrook Athletic" : empty;
		// first == empty compares references on purpose, because first is the very empty object
		// only when neither game is today.
		assertTrue(AppTesting.runUntil(() -> first == empty ? Screens.page(pager, 1) != null
				&& Screens.text(Screens.page(pager, 1).getView(), new StringBuilder()).toString().contains(empty)
				: Screens.rows(Screens.page(pager, 1)).contains(first)));
		// Each live game must be listed exactly when it started today.
		assertEquals(day(5302) == 0, Screens.rows(Screens.page(pager, 1)).contains("Lighthouse FC"));
		assertEquals(day(5104) == 0, Screens.rows(Screens.page(pager, 1)).contains("Millbrook Athletic"));
		assertFalse(Screens.rows(Screens.page(pager, 1)).contains("Kingsport City"));
		pager.setCurrentItem(0);
		// Page 0 must show the empty text.
		assertTrue(AppTesting.runUntil(() -> Screens.text(Screens.page(pager, 0).getView(), new StringBuilder()).toString().contains(empty)));
	}

	@Test
	public void tournamentPagesLoadThatTournament() {
		Bundle args = new Bundle();
		args.putInt("sp_tid", 11);
		args.putString("name", "Northern Premier Division");
		MainActivityPhone main = Screens.open(ContentType.TOURNAMENT, args);
		// Seven expected texts, so the tournament pager must have seven pages, each showing its
		// text in turn.
		Screens.assertPages(main.findViewById(R.id.tournament_pager), "Millbrook Athletic", "Northbridge edge Ashford",
				"|NBU|3|ASH|2|", "|KPC|", "|MBA|150|", "Harry Wade", "Logan Gray");
	}

	@Test
	public void unknownTournamentShowsEmptyPages() {
		Bundle args = new Bundle();
		args.putInt("sp_tid", 999);
		MainActivityPhone main = Screens.open(ContentType.TOURNAMENT, args);
		ViewPager pager = main.findViewById(R.id.tournament_pager);
		String empty = main.getString(R.string.nodata_noinfo);
		for (int i = 0; i < 3; i++) {
			final int page = i;
			// Screens.text puts "|" after every shown TextView, so empty + "|" means the page
			// shows the empty text and nothing else.
			assertTrue("page " + i, AppTesting.runUntil(() -> Screens.page(pager, page) != null
					&& Screens.text(Screens.page(pager, page).getView(), new StringBuilder()).toString().equals(empty + "|")));
		}
	}

	@Test
	public void teamPagesLoadThatTeam() {
		Bundle args = new Bundle();
		args.putInt("pid", 201);
		args.putString("p_name", "Northbridge United");
		MainActivityPhone main = Screens.open(ContentType.TEAM, args);
		ViewPager pager = main.findViewById(R.id.team_pager);
		// Five pages for the team; page 3, where Harry Wade is found, must not list Baumann.
		Screens.assertPages(pager, "Preview: Kingsport City", "|MBA|", "|KPC|", "Harry Wade", "Sam Bell");
		assertFalse(Screens.rows(Screens.page(pager, 3)).contains("Baumann"));
	}
}
