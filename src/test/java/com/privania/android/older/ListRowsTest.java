/*
 * Builds rows for several list adapters from MatrixCursors and checks the views they draw. The
 * tests cover win, loss and draw colours from a selected team's side, a player list with an added
 * title row, and how score, red cards and follow button change with match state. They also cover
 * news alpha and date format, tournament follower counts with fading, and which side incidents
 * appear on. Only column 0 is given a real name (_id), so each row array is laid out by position
 * in the order each adapter reads its cursor. Absent values are left null.
 */
package com.privania.android.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.adapter.incident.IncidentCursorAdapter;
import com.privania.android.adapter.news.NewsCursorAdapter;
import com.privania.android.adapters.BaseListAdapter;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.events.HeaderView;
import com.privania.android.events.ScoredEventView;
import com.privania.android.players.PlayerView;
import com.privania.android.tournament.list.TournamentCursorAdapter;
import com.privania.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older list rows the program's lists use (event columns as in MatchEventsProjection). */
@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

	/**
	 * Wrapping the application in the orange theme lets the inflated layouts resolve their theme
	 * attributes.
	 */
	private final Context mContext = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Privania_Orange);

	/** eid, state, home pid, score, away pid, red cards home; the rest as the list reads it. */
	private static Object[] row(int eid, String state, int pid1, String score1, String score2, int pid2, int reds1) {
		// Places the arguments at fixed positions in a 56-wide row: eid at 0 and 1, state at 8,
		// home pid at 11, scores at 12 and 13, away pid at 14, home red cards at 34. Column 35 is
		// 0, and "Home" and "Away" sit at 40 and 46.
		Object[] r = new Object[56];
		r[0] = eid; r[1] = eid; r[2] = 11; r[4] = "League"; r[8] = state; r[10] = 1700000000; r[11] = pid1;
		r[12] = score1; r[13] = score2; r[14] = pid2; r[34] = reds1; r[35] = 0; r[40] = "Home"; r[46] = "Away";
		return r;
	}

	/**
	 * Names column 0 "_id" and the rest c1 to c(width-1); e.g. width 3 gives _id, c1, c2.
	 * MatrixCursor.addRow throws if a row's length differs from width.
	 */
	private static MatrixCursor cursor(int width, Object[]... rows) {
		String[] cols = new String[width];
		for (int i = 0; i < cols.length; i++) cols[i] = i == 0 ? "_id" : "c" + i;
		MatrixCursor c = new MatrixCursor(cols);
		for (Object[] r : rows) c.addRow(r);
		return c;
	}

	/**
	 * Skips positions where isDataItem is false (group headers). Each row gets a fresh FrameLayout
	 * parent so inflation has layout params.
	 */
	private List<View> rows(BaseListAdapter adapter) {
		List<View> out = new ArrayList<>();
		for (int p = 0; p < adapter.getCount(); p++)
			if (adapter.isDataItem(p)) out.add(adapter.getView(p, null, new FrameLayout(mContext)));
		return out;
	}

	/**
	 * Throws ClassCastException if the status view's background is not a ColorDrawable.
	 */
	private int color(View row) {
		return ((ColorDrawable) row.findViewById(R.id.status).getBackground()).getColor();
	}

	@Test
	public void previousGamesAreColouredFromTheSelectedTeamsSide() {
		// The selected team is 201. In row 1 it plays at home and wins 2-1 (colour code 1). In row
		// 2 it plays away and the home side wins 2-1 (code 2). Row 3 ends 1-1 (code 0), so the
		// colour depends on which side 201 is on, not on the home result.
		ScoredEventView adapter = new ScoredEventView(mContext, R.layout.events_list_item_compact, null, R.layout.list_header_groupby, 2, 201, 0);
		adapter.setDataCursor(cursor(56, row(1, "finished", 201, "2", "1", 202, 0), row(2, "finished", 202, "2", "1", 201, 0),
				row(3, "finished", 203, "1", "1", 201, 0)));
		List<View> rows = rows(adapter);
		assertEquals(mContext.getResources().getColor(MatchEventsContract.statusColorRes(1)), color(rows.get(0)));
		assertEquals(mContext.getResources().getColor(MatchEventsContract.statusColorRes(2)), color(rows.get(1)));
		assertEquals(mContext.getResources().getColor(MatchEventsContract.statusColorRes(0)), color(rows.get(2)));
	}

	@Test
	public void aTitleRowAfterFiveRowsIsDrawnLikeTheOthers() {
		// Six player rows plus the title row requested by the true flag give the expected count of
		// 7. Every position, the title row included, must return a view.
		Object[][] players = new Object[6][];
		for (int i = 0; i < players.length; i++) {
			players[i] = new Object[29];
			players[i][0] = i + 1;
			players[i][10] = "Player " + i;
		}
		PlayerView adapter = new PlayerView(mContext, R.layout.cards_list_item, cursor(29, players), true);
		assertEquals(7, adapter.getCount());
		for (int p = 0; p < adapter.getCount(); p++)
			assertNotNull(adapter.getView(p, null, new FrameLayout(mContext)));
	}

	@Test
	public void scoresAndFollowStarFollowTheMatchState() {
		HeaderView adapter = new HeaderView(mContext, R.layout.events_list_item, null, R.layout.events_list_header_groupby_tournament, 2);
		// The not-started row has null scores and the finished one has 3-0 with 2 home red cards.
		// The asserts show the score is hidden before kickoff, the follow button turns invisible
		// once finished, and exactly two red-card icons are shown.
		adapter.setDataCursor(cursor(56, row(1, "notstarted", 201, null, null, 202, 0), row(2, "finished", 203, "3", "0", 204, 2)));
		List<View> rows = rows(adapter);
		View notStarted = rows.get(0), finished = rows.get(1);
		assertEquals(View.GONE, notStarted.findViewById(R.id.team_1_result).getVisibility());
		assertEquals(View.VISIBLE, notStarted.findViewById(R.id.event_follow_button).getVisibility());
		assertEquals("3", ((TextView) finished.findViewById(R.id.team_1_result)).getText().toString());
		assertEquals(View.INVISIBLE, finished.findViewById(R.id.event_follow_button).getVisibility());
		assertEquals(View.VISIBLE, finished.findViewById(R.id.team_1_red2).getVisibility());
		assertEquals(View.GONE, finished.findViewById(R.id.team_1_red3).getVisibility());
	}

	@Test
	public void newsRowsDimReadItemsAndShowTimeOnlyForToday() {
		// Times are in seconds; old lies 3 days (259200 s) before now, so it falls outside today.
		int now = (int) (System.currentTimeMillis() / 1000), old = now - 3 * 86400;
		Object[] today = new Object[18], earlier = new Object[18];
		// The rows differ in column 17 (1 and 0) and in their column-15 time. The row with 0 is
		// drawn at 0.4 alpha. Only today's row shows a time; the other shows the extra-short date.
		today[0] = 1; today[2] = "http://matchday.example/a"; today[13] = "Today"; today[15] = now; today[17] = 1;
		earlier[0] = 2; earlier[2] = "http://matchday.example/b"; earlier[13] = "Earlier"; earlier[15] = old; earlier[17] = 0;
		NewsCursorAdapter adapter = new NewsCursorAdapter(mContext, R.layout.news_list_item, cursor(18, today, earlier), false);
		View first = adapter.getView(0, null, new FrameLayout(mContext)), second = adapter.getView(1, null, new FrameLayout(mContext));
		assertEquals(1f, first.findViewById(R.id.news_container).getAlpha(), 0f);
		assertEquals(0.4f, second.findViewById(R.id.news_container).getAlpha(), 0f);
		assertEquals(AppUtils.formatDate(AppUtils.getTimeFormatResId(), now), ((TextView) first.findViewById(R.id.news_published)).getText().toString());
		assertEquals(AppUtils.formatDate(R.string.date_format_extrashort, old), ((TextView) second.findViewById(R.id.news_published)).getText().toString());
	}

	@Test
	public void tournamentRowsCountTheUsersFollowAndFadeUnfollowedOnes() {
		Object[] followed = new Object[25], dropped = new Object[25];
		// Both tournaments have "120" followers at column 19. Column 24 is 1 for one and -1 for
		// the other, and the shown counts 121 and 119 show that value being added. The empty
		// string at column 7 is shown as "-".
		followed[0] = 11; followed[1] = 11; followed[6] = "NPD"; followed[7] = ""; followed[19] = "120"; followed[24] = 1;
		dropped[0] = 12; dropped[1] = 12; dropped[7] = "Rheinland Liga"; dropped[19] = "120"; dropped[24] = -1;
		TournamentCursorAdapter adapter = new TournamentCursorAdapter(mContext, R.layout.tournaments_list_item, cursor(25, followed, dropped), false);
		// fade must be called before the views are built for the -1 row to come out at 0.25 alpha.
		adapter.fade();
		View first = adapter.getView(0, null, new FrameLayout(mContext)), second = adapter.getView(1, null, new FrameLayout(mContext));
		assertEquals("NPD", ((TextView) first.findViewById(R.id.tournament_name)).getText().toString());
		assertEquals(AppUtils.formatCount(121), ((TextView) first.findViewById(R.id.followers_count)).getText().toString());
		assertEquals(AppUtils.formatCount(119), ((TextView) second.findViewById(R.id.followers_count)).getText().toString());
		assertEquals("-", ((TextView) first.findViewById(R.id.next_gameday)).getText().toString());
		assertEquals(1f, first.getAlpha(), 0f);
		assertEquals(0.25f, second.getAlpha(), 0f);
	}

	@Test
	public void incidentsStandOnTheSideOfThePlayersTeam() {
		Object[] home = new Object[21], away = new Object[21];
		// Column 3 holds the player's team, which the adapter compares with the 201 it is given:
		// 201 goes to the home side and 202 to the visitor side. Column 5's 12 is shown as "12'".
		home[0] = 1; home[3] = 201; home[5] = 12; home[6] = 7; home[9] = "Home Scorer";
		away[0] = 2; away[3] = 202; away[5] = 34; away[6] = 14; away[9] = "Away Player";
		IncidentCursorAdapter adapter = new IncidentCursorAdapter(mContext, R.layout.event_incident_list_item_v3, cursor(21, home, away), false, 201);
		View first = adapter.getView(0, null, new FrameLayout(mContext)), second = adapter.getView(1, null, new FrameLayout(mContext));
		assertEquals("Home Scorer", ((TextView) first.findViewById(R.id.home_player_name)).getText().toString());
		assertEquals("12'", ((TextView) first.findViewById(R.id.home_incident_timer)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.visitor_team_container).getVisibility());
		assertEquals("Away Player", ((TextView) second.findViewById(R.id.visitor_player_name)).getText().toString());
		assertEquals(View.GONE, second.findViewById(R.id.home_team_container).getVisibility());
	}
}
