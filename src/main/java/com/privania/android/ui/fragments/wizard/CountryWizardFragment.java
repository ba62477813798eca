/*
 * Wizard page showing tournaments for the device's country. It reuses the country tournaments
 * list, overriding the base's country, title and wizard flag after the base onCreate, and gives
 * each country its own loader id.
 */
package com.privania.android.ui.fragments.wizard;

import android.os.Bundle;

import com.privania.android.Privania;
import com.privania.android.ui.fragments.tournaments.CountryTournamentsFragment;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;

public class CountryWizardFragment extends CountryTournamentsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The country code is turned into an index, which becomes both the list filter and the
        // loader offset.
        countryId = CountryUtils.getCountryIndex(AppUtils.getCountryCode(Privania.getAppContext()));
        title = null;
        fromWizard = true;
    }

    @Override
    protected int getLoaderId() {
        // Offset by the country index; for example, index 12 gives 520000012.
        return 520000000 + countryId;
    }

    @Override
    protected void requestSyncIfNeeded() {
    }
}
