package com.privania.android.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Bundle;

import com.privania.android.R;
import com.privania.android.game.pager.GamePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event screen's tabs (GamePagerAdapter): their order follows the game's state, commentary only with live stats. */
@RunWith(RobolectricTestRunner.class)
public class EventTabsTest {

	private static List<String> tabs(int liveStats, String status) {
		Bundle args = new Bundle();
		args.putInt("prop_livestats", liveStats);
		GamePagerAdapter adapter = new GamePagerAdapter(RuntimeEnvironment.getApplication(), null, args);
		adapter.setStatus(status);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getTitle(i));
		return titles;
	}

	@Test
	public void liveGameOpensOnIncidentsWithCommentaryUpcomingOnProfile() {
		Context c = RuntimeEnvironment.getApplication();
		List<String> live = tabs(1, "inprogress"), upcoming = tabs(0, "notstarted");
		assertEquals(c.getString(R.string.label_game_details), live.get(0));
		assertEquals(c.getString(R.string.game_commentary), live.get(1));
		assertEquals(11, live.size());
		assertEquals(c.getString(R.string.game_informations), upcoming.get(0));
		assertFalse(upcoming.contains(c.getString(R.string.game_commentary)));
		assertEquals(10, upcoming.size());
	}
}
