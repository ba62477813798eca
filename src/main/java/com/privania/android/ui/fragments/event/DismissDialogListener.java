/*
 * Dialog button listener that closes its dialog on any click and keeps a reference to the event
 * profile fragment that built it.
 */
package com.privania.android.ui.fragments.event;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final EventProfileFragment fragment;

    DismissDialogListener(EventProfileFragment eventProfileFragment) {
        fragment = eventProfileFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so positive, negative and neutral buttons all just close
        // the dialog.
        dialog.dismiss();
    }
}
