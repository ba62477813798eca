/*
 * Builds the account endpoint URIs. Each call returns a new Uri made by appending path segments
 * under accounts to the API base URI inherited from BaseContract, and no state is kept between
 * calls.
 */
package com.privania.android.b.a.accounts;

import android.net.Uri;

import com.privania.android.database.tables.BaseContract;

public class AccountUris extends BaseContract {

    public static Uri getSettingsUri() {
        return getApiUri().buildUpon()
                .appendPath("accounts")
                .appendPath("settings")
                .build();
    }

    /**
     * The three segments give <api base>/accounts/gcm/register.
     */
    public static Uri getGcmRegisterUri() {
        return getApiUri().buildUpon()
                .appendPath("accounts")
                .appendPath("gcm")
                .appendPath("register")
                .build();
    }

    public static Uri getConnectUri() {
        return getApiUri().buildUpon()
                .appendPath("accounts")
                .appendPath("connect")
                .build();
    }

}
