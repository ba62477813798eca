package com.privania.android.ui.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Provides the {@link RemoteViewsFactory} to the widget.
 * 
 * @see WidgetViewFactory
 * 
 *
 */
public class WidgetService extends RemoteViewsService {
    /**
     * A new factory is built per request, bound to the application context and to the widget id
     * carried in the intent.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context is passed so the factory does not hold the service, which the
        // framework may destroy independently.
        return new WidgetViewFactory(getApplicationContext(), intent);
    }
}
