/*
 * Button handler for the team-limit dialog: it dismisses the dialog, then finishes the activity
 * that hosts the given fragment.
 */
package com.privania.android.ui.fragments.teams;

import android.content.DialogInterface;

class MaxTeamsDialogListener implements DialogInterface.OnClickListener {

    final BaseTeamsListFragment fragment;

    MaxTeamsDialogListener(BaseTeamsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        fragment.getActivity().finish();
    }
}
