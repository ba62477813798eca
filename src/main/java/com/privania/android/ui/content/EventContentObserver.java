/*
 * Content observer that defers each change notification onto the owning view's handler, so
 * onEventChanged runs on that handler's thread.
 */
package com.privania.android.ui.content;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class EventContentObserver extends ContentObserver {
    final EventContentView owner;

    public EventContentObserver(EventContentView owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        owner.handler.post(new ContentChangeRunnable(this, uri));
    }
}
