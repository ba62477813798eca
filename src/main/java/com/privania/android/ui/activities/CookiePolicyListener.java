/*
 * Ok button of ConnectActivity's cookie policy dialog: closes it and remembers the policy was seen.
 */
package com.privania.android.ui.activities;

import android.content.DialogInterface;

import com.privania.android.utils.SettingsStore;

class CookiePolicyListener implements DialogInterface.OnClickListener {
	final ConnectActivity mActivity;

	CookiePolicyListener(ConnectActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SettingsStore.putBoolean(mActivity, "ckie_prcy_ok", true);
	}
}
