package com.privania.android.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.privania.android.R;
import com.privania.android.ui.activities.LauncherActivity;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;
import com.privania.android.utils.SettingsStore;
import com.privania.android.widget.EventsWidgetService;

/**
 * The events widget. Each widget shows one page of the user's events, stored under
 * "wcpg_id_<widget id>": 1 finished, 2 live, 3 upcoming; the next button cycles through them.
 * The rows come from EventsWidgetFactory, which reads the same page.
 */
public class WidgetProvider extends AppWidgetProvider {

	public static final String ACTION_NEXT_PAGE = "com.privania.android.widget.NEXT_PAGE";

	private static final String PAGE_KEY = "wcpg_id_";

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			manager.updateAppWidget(id, buildViews(context, id));
		}
		super.onUpdate(context, manager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NEXT_PAGE.equals(intent.getAction())) {
			final int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			final int page = SettingsStore.getInt(context, PAGE_KEY + id, 1);
			SettingsStore.putInt(context, PAGE_KEY + id, page >= 3 ? 1 : page + 1);
			update(context, AppWidgetManager.getInstance(context), id);
		}
		super.onReceive(context, intent);
	}

	/** Redraws every placed widget and reloads its rows. */
	public static void updateWidgets(Context context) {
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		for (int id : manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class))) {
			update(context, manager, id);
		}
	}

	private static void update(Context context, AppWidgetManager manager, int id) {
		manager.updateAppWidget(id, buildViews(context, id));
		manager.notifyAppWidgetViewDataChanged(id, R.id.widget_events_list);
	}

	private static RemoteViews buildViews(Context context, int id) {
		final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);

		// The widget id in the data URI keeps one list adapter per widget.
		final Intent service = new Intent(context, EventsWidgetService.class)
				.setData(Uri.parse("privania://widget/" + id))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		rv.setRemoteAdapter(R.id.widget_events_list, service);
		rv.setEmptyView(R.id.widget_events_list, R.id.widget_events_list_empty_view);

		final int page = SettingsStore.getInt(context, PAGE_KEY + id, 1);
		rv.setTextViewText(R.id.widget_title, context.getString(page == 2 ? R.string.game_livegames
				: page == 3 ? R.string.game_upcoming : R.string.game_finishedgames));

		// The rows fill in the event of the click (see EventsWidgetFactory.createEventIntent).
		final boolean twoPanes = context.getResources().getBoolean(R.bool.has_two_panes);
		final Intent open = new Intent(context, twoPanes ? MainActivityTablet.class : EventActivityPhone.class);
		rv.setPendingIntentTemplate(R.id.widget_events_list, PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

		final Intent next = new Intent(context, WidgetProvider.class).setAction(ACTION_NEXT_PAGE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		rv.setOnClickPendingIntent(R.id.widget_action_next, PendingIntent.getBroadcast(context, id, next,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		final Intent home = new Intent(context, LauncherActivity.class);
		rv.setOnClickPendingIntent(R.id.widget_action_home, PendingIntent.getActivity(context, 0, home,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return rv;
	}
}
