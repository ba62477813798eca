/*
 * Handles the OK button of the exceeded-limit dialog by dismissing it and finishing the activity
 * that hosts the given fragment.
 */
package com.privania.android.ui.fragments.tournaments;

import android.content.DialogInterface;

class ExceededLimitClickListener implements DialogInterface.OnClickListener {

    final CountryTournamentsFragment fragment;

    ExceededLimitClickListener(CountryTournamentsFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.getActivity().finish();
    }
}
