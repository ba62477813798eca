/*
 * Carries a changed URI from the event observer to its owning view, calling onEventChanged when
 * run on the handler.
 */
package com.privania.android.ui.content;

import android.net.Uri;

class ContentChangeRunnable implements Runnable {
    final EventContentObserver observer;
    final Uri uri;

    ContentChangeRunnable(EventContentObserver observer, Uri uri) {
        this.observer = observer;
        this.uri = uri;
    }

    @Override
    public void run() {
        observer.owner.onEventChanged(uri);
    }
}
