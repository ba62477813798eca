/*
 * Show listener set by ButtonDialogFragment. It calls the config's OnShowListener first, then the
 * hook's onDialogShown with the fragment's dialog, skipping either one when it is absent.
 */
package com.privania.android.ui.dialogs.fragment;

import android.content.DialogInterface;

class OnShowDispatcher implements DialogInterface.OnShowListener {
    final ButtonDialogFragment fragment;

    OnShowDispatcher(ButtonDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (fragment.config.getOnShowListener() != null)
            fragment.config.getOnShowListener().onShow(dialog);
        if (fragment.config.getItemListener() != null)
            fragment.config.getItemListener().onDialogShown(fragment.getDialog());
    }
}
