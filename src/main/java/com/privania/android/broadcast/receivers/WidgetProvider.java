/*
 * App widget that shows a list of events on three pages (finished, live, upcoming), cycled by a
 * next button. Each widget instance keeps its page in preferences, under a key built from
 * PARAM_CURRENT_PAGE_ID and the widget id. getRemoteViews reads that key to set the title, binds
 * the list to WidgetService and wires the open, next and home click intents. onUpdate and
 * updateRemoteViews rebuild the views from the stored page, while onReceive advances the page on
 * ACTION_NEXT_PAGE before rebuilding and reloading the list.
 */
package com.privania.android.broadcast.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.phone.EventActivity;
import com.privania.android.ui.tablet.EventsByDateActivity;
import com.privania.android.ui.widget.WidgetService;

public class WidgetProvider extends AppWidgetProvider {

	public static String ACTION_NEXT_PAGE = "com.privania.android.ACTION_NEXT_PAGE";

	public static String PARAM_CURRENT_PAGE_ID = "current_page_id";

	/**
	 * Page ids run from 1 to 3 in this order, and onReceive cycles through them by adding one and
	 * wrapping past UPCOMING_PAGE_ID.
	 */
	public static int FINISHED_PAGE_ID = 1;
	public static int LIVE_PAGE_ID = 2;
	public static int UPCOMING_PAGE_ID = 3;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i],
					getRemoteViews(context, appWidgetIds[i]));
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		if (ACTION_NEXT_PAGE.equals(action)) {

			// A missing widget id extra falls back to 0, which then names the preference key
			// current_page_id_0.
			final int appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			// An unset key reads as FINISHED_PAGE_ID, so the first tap on a fresh widget moves it
			// to the live page.
			int currentPageId = PrivaniaPreferences.getInt(
					Application.getAppContext(),
					new StringBuilder(String.valueOf(PARAM_CURRENT_PAGE_ID))
							.append("_").append(appWidgetId).toString(),
					FINISHED_PAGE_ID);

			currentPageId++;
			// Wrap-around example: with page 3 stored, 3 becomes 4, which exceeds UPCOMING_PAGE_ID
			// and resets to 1.
			if (currentPageId > UPCOMING_PAGE_ID) {
				currentPageId = FINISHED_PAGE_ID;
			}

			PrivaniaPreferences.setInt(context, new StringBuilder(
					String.valueOf(PARAM_CURRENT_PAGE_ID)).append("_")
					.append(appWidgetId).toString(), currentPageId);

			// Rebuilding the views changes the title, and the data-changed notice makes the list's
			// adapter reload its rows for the new page.
			AppWidgetManager.getInstance(context).updateAppWidget(
					appWidgetId, getRemoteViews(context, appWidgetId));
			AppWidgetManager.getInstance(context)
					.notifyAppWidgetViewDataChanged(appWidgetId,
							R.id.widget_events_list);
		}
		// Every broadcast is passed on so the base provider can dispatch the standard widget
		// actions, such as update, to onUpdate.
		super.onReceive(context, intent);
	}

	/**
	 * Rebuilds and reloads every placed instance of this widget. An exception at any instance ends
	 * the loop for the remaining ones, and nothing is reported.
	 */
	public static final void updateRemoteViews(Context c) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
			ComponentName thisWidget = new ComponentName(c.getPackageName(),
					WidgetProvider.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			final int N = appWidgetIds.length;
			for (int i = 0; i < N; i++) {

				appWidgetManager.updateAppWidget(appWidgetIds[i],
						getRemoteViews(c, appWidgetIds[i]));
				appWidgetManager.notifyAppWidgetViewDataChanged(
						appWidgetIds[i], R.id.widget_events_list);
			}
		} catch (Exception e) {
		}
	}

	private final static RemoteViews getRemoteViews(final Context context, final int appWidgetId) {

		// The default of -1 marks a widget never shown before. The stored value is then set to
		// FINISHED_PAGE_ID, but the local stays -1, and getTitle still maps it to the
		// finished-games title. Example: new widget 12 reads -1, stores 1 and shows the
		// finished-games title.
		int currentPageID = PrivaniaPreferences.getInt(context, new StringBuilder(
				String.valueOf(PARAM_CURRENT_PAGE_ID)).append("_")
				.append(appWidgetId).toString(), -1);

		if (currentPageID <= 0) {

			PrivaniaPreferences.setInt(context, new StringBuilder(
					String.valueOf(PARAM_CURRENT_PAGE_ID)).append("_")
					.append(appWidgetId).toString(), FINISHED_PAGE_ID);
		}

		String packageName = context.getPackageName();
		RemoteViews rv;

		rv = new RemoteViews(packageName, R.layout.widget);

		// The per-widget data URI makes the service intents of different widgets unequal under
		// Intent.filterEquals, so each widget gets its own list adapter instead of sharing one.
		final Uri uri = Uri.parse("com.privania.android.widget.id." + appWidgetId);
		final Intent dataServiceIntent = new Intent(
				"com.privania.android.widget.action", uri, context,
				WidgetService.class);
		dataServiceIntent.putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		// The two-argument setRemoteAdapter is used from Ice Cream Sandwich up; older releases use
		// the form that takes the widget id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			rv.setRemoteAdapter(R.id.widget_events_list,
					dataServiceIntent);
		} else {
			rv.setRemoteAdapter(appWidgetId,
					R.id.widget_events_list,
					dataServiceIntent);
		}
		rv.setEmptyView(R.id.widget_events_list,
				R.id.widget_events_list_empty_view);

		rv.setTextViewText(
				R.id.widget_title,
				getTitle(context, currentPageID));

		// Two-pane layouts open EventsByDateActivity and single-pane layouts open EventActivity.
		// The pending intent built below serves as the click template for the list's items.
		final boolean hasTwoPanes = context.getResources().getBoolean(R.bool.has_two_panes);
		final Class<?> clazz = hasTwoPanes ? EventsByDateActivity.class : EventActivity.class;

		final Intent openIntent = new Intent(context, clazz);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0,
				openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		rv.setPendingIntentTemplate(R.id.widget_events_list,
				openPendingIntent);

		final Intent nextIntent = new Intent(context, WidgetProvider.class);
		nextIntent.setAction(ACTION_NEXT_PAGE);
		nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the widget id as the request code keeps one next-page PendingIntent per widget.
		// FLAG_CANCEL_CURRENT replaces an older one, so the extra always carries this widget's id.
		final PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context,
				appWidgetId, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_action_next, nextPendingIntent);

		Class<?> homeActivityClassName = PrivaniaActivity.getActivityInstance(1);
		final Intent homeIntent = new Intent(context, homeActivityClassName);
		final PendingIntent homePendingIntent = PendingIntent.getActivity(context,
				0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widget_action_home, homePendingIntent);
		return rv;
	}

	/**
	 * Any id other than live or upcoming, including -1 or 1, yields the finished-games title.
	 */
	private static final String getTitle(final Context context, int currentPageId) {

		final Resources res = context.getResources();
		if (currentPageId == LIVE_PAGE_ID) {
			return res.getString(R.string.game_livegames);
		} else if (currentPageId == UPCOMING_PAGE_ID) {
			return res.getString(R.string.game_upcoming);
		} else {
			return res.getString(R.string.game_finishedgames);
		}
	}

}
