/*
 * Routes app start without any UI. A logged-in user who has accepted the EULA goes to the main
 * activity after an upgrade step, and a SecurityException from the popup check sends them to
 * OldAppActivity instead. Anyone else has the session cleared and goes to ConnectActivity, and the
 * launcher finishes right after starting the target.
 */
package com.privania.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privania.android.SessionManager;
import com.privania.android.utils.AppUpgrader;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.SettingsStore;

public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (SessionManager.getInstance().isLoggedIn() &&
				SettingsStore.getBoolean(LauncherActivity.this, "eula_ok", false)) {

			AppUpgrader.upgradeAppVersion();

			intent.setClass(this, SystemFragmentHost.getMainActivityClass());
			try {
				AppUtils.shouldShowPopup(this);
			} catch (SecurityException e) {
				intent.setClass(this, OldAppActivity.class);
			}
		} else {
			SessionManager.getInstance().clearSession();
			intent.setClass(this, ConnectActivity.class);
		}

		startActivity(intent);
		finish();
	}
}
