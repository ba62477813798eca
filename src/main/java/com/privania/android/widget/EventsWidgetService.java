package com.privania.android.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the rows of the events widget (receivers.WidgetProvider) from EventsWidgetFactory.
 */
public class EventsWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new EventsWidgetFactory(getApplicationContext(), intent);
	}
}
