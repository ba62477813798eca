/*
 * Click listener for the tutorial dialog of BaseFragmentActivity that closes the dialog and
 * remembers the hint was seen.
 */
package com.privania.android.ui.activities;

import android.content.DialogInterface;

import com.privania.android.utils.SettingsStore;

class TutorialDismissListener implements DialogInterface.OnClickListener {
    final BaseFragmentActivity activity;

    TutorialDismissListener(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        // Once the flag is true, BaseFragmentActivity.onResume no longer shows the dialog.
        SettingsStore.putBoolean(activity, "tut_to_int", true);
    }
}
