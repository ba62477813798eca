/*
 * Exercises the app's content provider through a ContentResolver and through DbQuery. One test
 * checks how a caller's selection combines with the provider's own condition on an event-by-id
 * URI. Another saves a tournament follow and checks that it reaches the follow-events join and the
 * main menu, with observers told. A third checks DbQuery's batch and raw-SQL paths, which report
 * to a callback. The helpers insert events, count rows and record notified URIs in mChanged. The
 * callback appends a token and a result to mResults on each call, so the tests read mResults in
 * pairs.
 */
package com.privania.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.privania.android.SessionManager;
import com.privania.android.database.tables.MainMenuContract;
import com.privania.android.database.tables.NewsContract;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.database.tables.user.UserFollowTournamentsTable;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DatabaseCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.testing.AppTesting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderRulesTest {

	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * A set, so repeated notifications for one URI count once; tests wait for its size to reach
	 * the number of watched URIs.
	 */
	private final Set<Uri> mChanged = new HashSet<>();
	/**
	 * Filled in call order as token then result; entry 2n is a token and entry 2n+1 is its result.
	 */
	private final ArrayList<Object> mResults = new ArrayList<>();

	@Before
	@After
	public void reset() {
		AppTesting.reset();
	}

	/**
	 * Inserts an event that is not deleted (del "0"), with its tournament id and its home and away
	 * pids; these are the only columns the tests filter or join on.
	 */
	private void event(int eid, int tid, int home, int away) {
		ContentValues v = new ContentValues();
		v.put("eid", eid);
		v.put("sp_tid", tid);
		v.put("pid_1", home);
		v.put("pid_2", away);
		v.put("del", "0");
		mResolver.insert(MatchEventsContract.eventsUri(), v);
	}

	private int count(Uri uri, String selection, String... args) {
		try (Cursor c = mResolver.query(uri, null, selection, args, null)) {
			return c.getCount();
		}
	}

	/**
	 * The observer passes false for descendants, so it does not react to changes on URIs below the
	 * watched one. With a null handler, onChange runs on whichever thread delivers the
	 * notification.
	 */
	private void watch(Uri uri) {
		mResolver.registerContentObserver(uri, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				mChanged.add(uri);
			}
		});
	}

	@Test
	public void callerSelectionIsAndedInParenthesesWithTheProvidersOwn() {
		event(1, 11, 10, 20);
		event(2, 11, 10, 30);
		// The caller's OR alone would match both rows: both have pid_1 10, and event 2 also has
		// pid_2 30. A count of 1 shows the provider ANDs its id condition with the caller's
		// selection wrapped in parentheses. Unwrapped, "id AND pid_2=30 OR pid_1=10" would also
		// return event 2.
		assertEquals(1, count(MatchEventsContract.eventUriById("1"), "e.pid_2=? OR e.pid_1=?", "30", "10"));
		assertEquals(1, count(MatchEventsContract.eventUriById("1"), null));
	}

	@Test
	public void followSavedUnderSessionUidReachesFollowJoinsAndTellsLoaders() throws Exception {
		// The session must be set before the uid is read, because every user URI below is built
		// from it.
		SessionManager.getInstance().updateSession(new JSONObject("{\"uid\":77,\"access_token\":\"t\"}"), new JSONObject());
		String uid = String.valueOf(SessionManager.getInstance().getUid());
		ContentValues t = new ContentValues();
		t.put("sp_tid", 11);
		t.put("name", "Northern Premier Division");
		// Inserting tournament 11 lets the main menu have a tournament row to link to once the
		// follow is saved.
		mResolver.insert(TournamentTable.getTournamentsUri(), t);
		// Event 1 belongs to the followed tournament 11 and event 2 to tournament 12, so only eid
		// 1 may come back from the follow-events join.
		event(1, 11, 201, 202);
		event(2, 12, 301, 302);
		watch(MainMenuContract.getMainMenuUri());
		watch(UserFollowEventsTable.userEventsUri(uid));

		// as TournamentFollowButton saves it
		ContentValues f = new ContentValues();
		f.put("uid", SessionManager.getInstance().getUid());
		f.put("sp_tid", 11);
		f.put("following_status", 1);
		f.put("sync", 3);
		// A null callback is enough here; the outcome is observed only through the observers and
		// later queries.
		new DbQuery(mResolver, null).save(UserFollowTournamentsTable.userTournamentsUri(uid), f);

		// Both the main menu URI and the user-events URI must be notified, which shows that one
		// save fans out to every dependent URI.
		assertTrue(AppTesting.runUntil(() -> mChanged.size() == 2));
		try (Cursor c = mResolver.query(UserFollowEventsTable.userEventsUri(uid), new String[]{"e.eid"}, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
		}
		try (Cursor c = mResolver.query(MainMenuContract.getMainMenuUri(), null, null, null, null)) {
			boolean found = false;
			// Scans every menu row for a tournament link to id 11, since its position in the menu
			// is not fixed.
			while (c.moveToNext())
				found |= "tournament".equals(c.getString(c.getColumnIndex("link_type"))) && c.getInt(c.getColumnIndex("link_id")) == 11;
			assertTrue(found);
		}
	}

	/**
	 * Implements both callback interfaces so that one object receives both the batch results and
	 * the raw-SQL result.
	 */
	private class Callback implements DataCallback, DatabaseCallback {
		@Override
		public void onBatchComplete(int token, ContentProviderResult[] results) {
			mResults.add(token);
			mResults.add(results);
		}

		@Override
		public void showUndoBar(int token, Object cookie, Bundle result) {
			mResults.add(token);
			mResults.add(result);
		}
	}

	@Test
	public void dbQueryHandsBatchAndRawSqlResultsToItsCallback() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		for (int id = 7; id <= 8; id++)
			ops.add(ContentProviderOperation.newInsert(NewsContract.getNewsUri()).withValue("news_id", id).withValue("status", 1).build());
		// Inserts news ids 7 and 8 in one batch; the callback gets the token unchanged and one
		// result per operation, so 2.
		new DbQuery(mResolver, new Callback()).applyBatch(900002, "com.privania.android", ops);
		assertTrue(AppTesting.runUntil(() -> mResults.size() == 2));
		assertEquals(900002, mResults.get(0));
		assertEquals(2, ((ContentProviderResult[]) mResults.get(1)).length);

		ArrayList<ContentProviderOperation> bad = new ArrayList<>();
		bad.add(ContentProviderOperation.newInsert(Uri.parse("content://com.privania.android/nothing")).withValue("a", 1).build());
		// An insert to a URI the provider does not handle makes the batch fail; the callback is
		// still called, with a null result array, rather than the exception reaching the test.
		new DbQuery(mResolver, new Callback()).applyBatch(5, "com.privania.android", bad);
		assertTrue(AppTesting.runUntil(() -> mResults.size() == 4));
		assertNull(mResults.get(3));

		watch(NewsContract.getNewsUri());
		// Runs the UPDATE with bind args {"0","7"} and a null cookie, and names the news URI for
		// notification; the callback receives the token and a Bundle.
		new DbQuery(mResolver, new Callback()).execSql(6, null, NewsContract.getNewsUri(), "UPDATE v3_news SET status=? WHERE news_id=?", new String[]{"0", "7"});
		assertTrue(AppTesting.runUntil(() -> mResults.size() == 6));
		assertEquals(6, mResults.get(4));
		assertNotNull(mResults.get(5));
		assertTrue(mChanged.contains(NewsContract.getNewsUri()));
		// Only news 7 now has status 0; news 8 keeps the status 1 it was inserted with.
		assertEquals(1, count(NewsContract.getNewsUri(), "status=?", "0"));
	}
}
