/*
 * Drives the signed-in app from launch to its main screen under Robolectric, starting from the
 * intent that Flow.launch returns. One test stores a server API version ahead of the build and
 * expects the update screen. One walks the phone drawer and checks which rows swap the primary
 * pane in place and which start another activity. One uses the sw600dp qualifier to reach the
 * tablet's two-pane screen, and AppTesting.reset runs before and after every test.
 */
package com.privania.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.privania.android.R;
import com.privania.android.testing.AppTesting;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.SettingsStore;
import com.privania.android.ui.content.ContentType;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	@After
	public void reset() {
		AppTesting.reset();
	}

	@Test
	public void outdatedAppIsSentToUpdateScreen() {
		AppTesting.connect();
		// the API version the server's answers name (PrivaniaApiRequest stores it) is far ahead of this build
		Context app = RuntimeEnvironment.getApplication();
		// Nine above the build's own API version, so Flow.launch must route to OldAppActivity
		// instead of the main screen.
		SettingsStore.putInt(app, "app_v_api", AppUtils.getApiVersion(app) + 9);
		Intent next = Flow.launch();
		assertEquals(OldAppActivity.class.getName(), next.getComponent().getClassName());
		OldAppActivity old = Robolectric.buildActivity(OldAppActivity.class, next).setup().get();
		ArrayList<View> title = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the title, ignoring case, so a
		// single match means the update title appears once.
		old.getWindow().getDecorView().findViewsWithText(title, old.getString(R.string.app_update_title), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
	}

	@Test
	public void drawerListsItemsAndOpensTheirScreens() {
		AppTesting.connect();
		Intent main = Flow.launch();
		assertEquals(MainActivityPhone.class.getName(), main.getComponent().getClassName());
		MainActivityPhone activity = Robolectric.buildActivity(MainActivityPhone.class, main).setup().get();
		ListView list = (ListView) activity.getNavigationDrawer().getView();
		// Waits for the drawer to fill; more than 10 rows guarantees that position 10, the highest
		// one clicked below, exists.
		assertTrue(AppTesting.runUntil(() -> list.getCount() > 10));
		// Before any click the primary pane shows the events content, whose title "My games" is
		// checked again after going back.
		assertEquals(ContentType.EVENTS, activity.mPrimary.getContentType());

		assertEquals("My news", Flow.click(list, 2));
		assertEquals(ContentType.NEWS, activity.mPrimary.getContentType());
		assertEquals("My news", activity.getToolbar().getTitle().toString());
		// the drawer's closing slide needs drawing, which Robolectric does not do: end it at once
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
		// Back pops the news pane and must restore the events pane together with its toolbar
		// title.
		activity.onBackPressed();
		assertEquals(ContentType.EVENTS, activity.mPrimary.getContentType());
		assertEquals("My games", activity.getToolbar().getTitle().toString());

		assertEquals("My tournaments", Flow.click(list, 3));
		// getNextStartedActivity removes the intent it returns, so each check sees only the
		// activity started by the click just before it.
		assertEquals(MyTournamentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("My teams", Flow.click(list, 4));
		assertEquals(MyTeamsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Settings", Flow.click(list, 10));
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletReachesTwoPaneMainScreen() {
		AppTesting.connect();
		Intent main = Flow.launch();
		assertEquals(MainActivityTablet.class.getName(), main.getComponent().getClassName());
		// The qualifier makes Robolectric pick sw600dp resources, and finding the secondary
		// content container shows that the two-pane layout was inflated.
		assertNotNull(Robolectric.buildActivity(MainActivityTablet.class, main).setup().get().findViewById(R.id.secondary_content_container));
	}
}
