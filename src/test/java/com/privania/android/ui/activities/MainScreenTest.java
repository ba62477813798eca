package com.privania.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.testing.AppTesting;
import com.privania.android.ui.content.ContentType;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@After
	public void signOut() {
		SessionManager.getInstance().clearSession();
	}

	/** Connects as ConnectActivity does (session and eula_ok stored), then starts the app again. */
	static Intent restart() {
		AppTesting.startServer();
		SessionManager.getInstance().clearSession();
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		connect.findViewById(R.id.ripple_view).performClick();
		assertTrue(AppTesting.runUntil(() -> shadowOf(connect).peekNextStartedActivity() != null));
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void drawerListsItemsAndOpensTheirScreens() {
		Intent main = restart();
		assertEquals(MainActivityPhone.class.getName(), main.getComponent().getClassName());
		MainActivityPhone activity = Robolectric.buildActivity(MainActivityPhone.class, main).setup().get();
		ListView list = (ListView) activity.getNavigationDrawer().getView();
		assertTrue(AppTesting.runUntil(() -> list.getCount() > 10));
		assertEquals(ContentType.EVENTS, activity.mPrimary.getContentType());

		assertEquals("My news", click(list, 2));
		assertEquals(ContentType.NEWS, activity.mPrimary.getContentType());
		// the drawer's closing slide needs drawing, which Robolectric does not do: end it at once
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
		activity.onBackPressed();
		assertEquals(ContentType.EVENTS, activity.mPrimary.getContentType());

		assertEquals("My tournaments", click(list, 3));
		assertEquals(MyTournamentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("My teams", click(list, 4));
		assertEquals(MyTeamsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Settings", click(list, 10));
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Clicks the drawer row as the user does and returns its text. */
	static String click(ListView list, int position) {
		android.view.View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return ((TextView) row.findViewById(R.id.link_title)).getText().toString();
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletReachesTwoPaneMainScreen() {
		Intent main = restart();
		assertEquals(MainActivityTablet.class.getName(), main.getComponent().getClassName());
		Robolectric.buildActivity(MainActivityTablet.class, main).setup();
	}
}
