/*
 * Local content URIs for the main menu and the pro-event main menu, each one path segment under
 * the content root.
 */
package com.privania.android.database.tables;

import android.net.Uri;

public class MainMenuContract extends BaseContract {

    public static Uri getMainMenuUri() {
        return getContentUri().buildUpon()
                .appendPath("main_menu")
                .build();
    }

    public static Uri getProEventMainMenuUri() {
        return getContentUri().buildUpon()
                .appendPath("pro_event_main_menu")
                .build();
    }
}
