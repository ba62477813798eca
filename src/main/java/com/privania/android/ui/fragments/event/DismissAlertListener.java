/*
 * Dialog button listener that dismisses the dialog it is attached to, whatever button is pressed,
 * and keeps a reference to the event profile fragment that created it.
 */
package com.privania.android.ui.fragments.event;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener {
    final EventProfileFragment fragment;

    DismissAlertListener(EventProfileFragment eventProfileFragment) {
        fragment = eventProfileFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
