/*
 * Robolectric test of the events home-screen widget. It stores and follows one event, creates a
 * widget through the shadow AppWidgetManager, and checks the title and the rows served by
 * EventsWidgetService's factory. It then presses the next and home buttons. Rows are read by
 * applying each RemoteViews to a FrameLayout, and the factory must be refreshed with
 * onDataSetChanged before its count is read.
 */
package com.privania.android.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.privania.android.testing.AppTesting;
import com.privania.android.R;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.receivers.WidgetProvider;
import com.privania.android.services.TasksService;
import com.privania.android.ui.activities.LauncherActivity;
import com.privania.android.ui.views.buttons.EventFollowButton;
import com.privania.android.utils.SettingsStore;
import com.privania.android.widget.EventsWidgetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Before
	@After
	public void reset() {
		AppTesting.reset();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetListsFollowedFinishedGamesAndNextButtonPages() {
		AppTesting.connect();
		// TasksService type 5 with an eid fetches that event, while toggle() writes its follow
		// row. The wait below needs both pid_1 stored and following_status 1.
		AppTesting.app().startService(new Intent(AppTesting.app(), TasksService.class).putExtra("type", 5).putExtra("eid", "5101"));
		EventFollowButton follow = new EventFollowButton(AppTesting.app());
		follow.setEid(5101);
		follow.toggle();
		assertTrue(AppTesting.runUntil(() -> "201".equals(AppTesting.value(MatchEventsContract.eventUriById("5101"), "e.pid_1", null))
				&& "1".equals(AppTesting.value(MatchEventsContract.eventUriById("5101"), "ufe.following_status", null))));

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppTesting.app()));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		// Renders the new widget's first page, whose title must be finished games.
		WidgetProvider.updateWidgets(AppTesting.app());
		View widget = widgets.getViewFor(id);
		assertEquals(AppTesting.app().getString(R.string.game_finishedgames), text(widget, R.id.widget_title));

		// The intent carries the widget id, so the factory serves that widget's page.
		Intent rows = new Intent(AppTesting.app(), EventsWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(EventsWidgetService.class, rows).create().get().onGetViewFactory(rows);
		factory.onDataSetChanged();
		assertEquals(2, factory.getCount()); // a date header and the game
		// The header text is only checked to be non-empty.
		assertFalse(text(factory.getViewAt(0).apply(AppTesting.app(), new FrameLayout(AppTesting.app())), R.id.card_title).isEmpty());
		View row = factory.getViewAt(1).apply(AppTesting.app(), new FrameLayout(AppTesting.app()));
		assertEquals("Northbridge United", text(row, R.id.p1_name));
		assertEquals("3", text(row, R.id.p1_score));
		assertEquals("FT", text(row, R.id.status));

		// Next must move this widget to page 2, stored under wcpg_id_ plus the widget id, and
		// retitle it live games. The followed finished game is then no longer listed.
		widget.findViewById(R.id.widget_action_next).performClick();
		AppTesting.runUntil(() -> true);
		// A default of 1 makes the check fail if nothing was stored.
		assertEquals(2, SettingsStore.getInt(AppTesting.app(), "wcpg_id_" + id, 1));
		assertEquals(AppTesting.app().getString(R.string.game_livegames), text(widgets.getViewFor(id), R.id.widget_title));
		factory.onDataSetChanged();
		assertEquals(0, factory.getCount());

		// Home must start LauncherActivity.
		widget.findViewById(R.id.widget_action_home).performClick();
		assertEquals(LauncherActivity.class.getName(), shadowOf(AppTesting.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
