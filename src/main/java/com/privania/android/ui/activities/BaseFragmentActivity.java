/*
 * Fragment host for browsing tournaments or teams. onCreate reads "type" and "from_wizard" from
 * the extras, shows CategoryCountryFragment on a first launch, and titles the action bar by type.
 * Later screens go through showFragmentForType or showListFragment, which copy the wizard flag
 * into the fragment arguments and replace the container fragment. onResume shows a tutorial dialog
 * for type 1 until TutorialDismissListener records that it was acknowledged.
 */
package com.privania.android.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.ui.dialogs.DialogHelper;
import com.privania.android.ui.dialogs.builder.ThemeStyle;
import com.privania.android.ui.fragments.teams.BaseTeamsListFragment;
import com.privania.android.ui.fragments.categories.CategoryCountryFragment;
import com.privania.android.ui.fragments.tournaments.BrowserTournamentsFragment;
import com.privania.android.ui.fragments.tournaments.CountryTournamentsFragment;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.SettingsStore;

public abstract class BaseFragmentActivity extends HostActivity {
    /**
     * 1 selects the tournaments title and CountryTournamentsFragment, 2 selects
     * BrowserTournamentsFragment; any other value gives the teams title.
     */
    protected int type = 1;
    protected boolean fromWizard = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The extras are the saved state after recreation, so these values survive rotation
        // through onSaveInstanceState.
        type = getIntPref("type", 1);
        fromWizard = getBoolPref("from_wizard", false);

        // After recreation the fragment manager restores its own fragments, so adding the initial
        // one again would stack a duplicate.
        if (bundle == null) {
            showInitialFragment();
        }

        final ActionBar toolbar = getSupportActionBar();

        if (toolbar != null) {
            toolbar.setTitle((type == 1) ? R.string.menu_tournaments : R.string.default_label_teams);
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setHomeButtonEnabled(true);
            toolbar.setIcon(null);
        }

        Privania.getSettings().setTwoPanes(getHasTwoPanes());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shown on every resume of a type 1 screen until the OK button stores "tut_to_int".
        if (type == 1 && !SettingsStore.getBoolean2(this, "tut_to_int", false)) {

            DialogHelper.builder(this)
                    .setTitleRes(R.string.menu_tournaments)
                    .setMessageRes(R.string.hint_add_more_tournaments_international)
                    .setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new TutorialDismissListener(this))
                    .setStyle(ThemeHelper.isNightMode(this) ? ThemeStyle.MATERIAL_DARK : ThemeStyle.MATERIAL_LIGHT)
                    .show(getSupportFragmentManager());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The up arrow simply finishes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("type", type);
        out.putBoolean("from_wizard", fromWizard);
    }

    public void showFragmentForType(Bundle extras, int type) {
        final Fragment fragment = createFragmentForType(extras, type);
        showFragment(fragment, true);
    }

    public void showListFragment(Bundle extras) {
        final Fragment fragment = new BaseTeamsListFragment();

        // The wizard flag is written into the caller's bundle itself, so the caller sees the
        // change as well.
        if (fromWizard) {
            extras.putBoolean("from_wizard", true);
        }

        fragment.setArguments(extras);
        showFragment(fragment, true);
    }

    protected Fragment createFragmentForType(Bundle extras, int type) {
        Fragment fragment;

        // Types other than 1 and 2 return null and leave the extras untouched.
        if (type == 1) {
            fragment = new CountryTournamentsFragment();
        } else if (type == 2) {
            fragment = new BrowserTournamentsFragment();
        } else {
            return null;
        }

        if (fromWizard) {
            extras.putBoolean("from_wizard", true);
        }

        fragment.setArguments(extras);
        return fragment;
    }

    protected void showInitialFragment() {
        Fragment f = new CategoryCountryFragment();
        // The activity's own extras bundle becomes the fragment's arguments.
        f.setArguments(getExtras2());
        showFragment(f, false);
    }

    protected void showFragment(Fragment fragment, boolean addToBackstack) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(getFragmentContainerId(), fragment, getFragmentTag());

        // The initial fragment is not added to the back stack, so pressing back on it leaves the
        // activity, while later fragments return to the previous one.
        if (addToBackstack) {
            ft.addToBackStack(null);
        }

        ft.commit();
    }

    /**
     * @return a {@link FragmentTransaction#replace} tag-je
     */
    protected String getFragmentTag() {
        return "frg_cat_pri";
    }

    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }
}
