/*
 * Runs a six-page setup wizard in a ViewPager and writes the chosen notification settings to
 * PrivaniaPreferences. Pages are created by class name, WizardPage1 to WizardPage6, through
 * WizardAdapter. Public handlers that take the clicked View toggle notification groups, save
 * single checkbox states, show an info dialog and move between pages. A page-change listener
 * registered through the line indicator keeps the previous and next buttons in step and starts
 * PrivaniaUpdateService when the last page is reached. Pressing next on the last page records an
 * analytics hit, closes the wizard and opens the activity returned by getActivityInstance(1).
 * showSetupWizard decides from the country code whether the wizard applies at all.
 */
package com.privania.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.fragment.DialogBaseFragment;
import com.privania.android.services.PrivaniaUpdateService;
import com.privania.android.util.Helpers;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.PageIndicator;

/**
 * Setup wizard showing its pages in a view pager and storing the chosen
 * notification settings in preferences.
 */
public class WizardActivity extends PrivaniaActivity {

    /**
     * Intent extra identifiers.
     */
    public static final String WIZARD_TEXT            = "wiz_text";
    public static final String WIZARD_TITLE           = "wiz_title";

    /**
     * Pager adapter, provides page fragments to pager view
     */
    private WizardAdapter  mAdapter;

    /**
     * Pager view for sliding pages
     */
    private ViewPager mPager;

    /**
     * Page indicator
     */
    private PageIndicator mIndicator;

    /**
     * Fixed ads tracking id for every page of the wizard.
     */
    @Override
    protected String getAdsTrackingId() {
        return "wizard";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wizard_layout);

        // The title is set once here and is not changed when the page changes.
        getSupportActionBar().setTitle(R.string.wizard_1_title);

        // Update preferences to show that wizard was shown at least once
        PrivaniaPreferences.setInt(this, "wizard", 1);

        // Must run after setContentView, because it looks up the pager, the indicator and the
        // buttons in that layout.
        setupPage();
    }

    /**
     * Returns true without calling super, so the wizard shows no options menu items at all.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Consumes every item, the home button included, so no menu action does anything while the
     * wizard runs.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Replaces the superclass behaviour so the action bar home button stays disabled and cannot
     * lead out of the wizard.
     */
    @Override
    protected void homeNavigation() {
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    @Override
    public void onBackPressed() {

        // Back steps one page back; only on the first page does it fall through to the default
        // back behaviour.
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Left empty so no interstitial is set up during the wizard.
     */
    @Override
    protected void setupMopubInterstitial() {
        // Do nothing
    }

    /**
     * Toggles tournament notifications and enables their checkboxes accordingly
     *
     * @param v View of button clicked
     */
    public void notifyToToggle(View v) {

        // Default value is false
        boolean to = !PrivaniaPreferences.getBoolean(this, "notify_to", false);

        // Set tournament preference value accordingly
        PrivaniaPreferences.setBoolean(this, "notify_to", to);

        // Set tournament preferences according to toggle state
        ((CheckBox) findViewById(R.id.notify_to_begin)).setEnabled(to);
        ((CheckBox) findViewById(R.id.notify_to_end)).setEnabled(to);
        ((CheckBox) findViewById(R.id.notify_to_period)).setEnabled(to);
        ((CheckBox) findViewById(R.id.notify_to_result)).setEnabled(to);
    }

    /**
     * Toggles team notifications and enables their checkboxes accordingly
     *
     * @param v View of button clicked
     */
    public void notifyTeToggle(View v) {

        // Default value is false
        boolean to = !PrivaniaPreferences.getBoolean(this, "notify_te", false);

        // Set team preference value accordingly
        PrivaniaPreferences.setBoolean(this, "notify_te", to);

        // Set team preferences according to toggle state
        ((CheckBox) findViewById(R.id.notify_te_begin)).setEnabled(to);
        ((CheckBox) findViewById(R.id.notify_te_end)).setEnabled(to);
        ((CheckBox) findViewById(R.id.notify_te_period)).setEnabled(to);
        ((CheckBox) findViewById(R.id.notify_te_result)).setEnabled(to);
    }

    /**
     * Toggles game notifications and enables their checkboxes accordingly
     *
     * @param v View of button clicked
     */
    public void notifyGToggle(View v) {

        // Default value is false
        boolean to = !PrivaniaPreferences.getBoolean(this, "notify_g", false);

        // Set preference value accordingly
        PrivaniaPreferences.setBoolean(this, "notify_g", to);

        // Set preferences according to toggle state
        ((CheckBox) findViewById(R.id.notify_g_begin)).setEnabled(to);
        ((CheckBox) findViewById(R.id.notify_g_end)).setEnabled(to);
        ((CheckBox) findViewById(R.id.notify_g_period)).setEnabled(to);
        ((CheckBox) findViewById(R.id.notify_g_result)).setEnabled(to);
    }

    /**
     * Toggles news notifications
     *
     * @param v View of button clicked
     */
    public void notifyNews(View v) {

        // Default value is false
        boolean to = !PrivaniaPreferences.getBoolean(this, "notify_nw", false);

        // Set news preference value accordingly
        PrivaniaPreferences.setBoolean(this, "notify_nw", to);
    }

    /**
     * Show more information about tournaments and teams on dialog
     *
     * @param v View of button clicked
     */
    public void buttonClicked(View v) {

        // Show dialog fragment
        DialogBaseFragment dbf = new DialogBaseFragment();
        dbf.setContent(getResources().getString(R.string.more_text_1, 0));
        // The title depends on the current page: indexes 0 to 3 get more_tournaments and indexes 4
        // and 5 get more_teams, so a click on page index 2 shows the tournaments title and one on
        // index 5 shows the teams title.
        dbf.setTitle(mPager.getCurrentItem() < 4 ? R.string.more_tournaments : R.string.more_teams);
        dbf.show(getSupportFragmentManager(), "more_x_dialog");
    }

    /**
     * Stores the checked state of the clicked checkbox in preferences
     *
     * @param v Checkbox clicked
     */
    public void checkboxToggle(View v) {

        // Save checkbox adaptations to preferences
        switch (v.getId()) {
            // Each checkbox id maps to the preference key with the same name, saved as its current
            // checked state. Ids not listed are ignored, so a new checkbox needs both a layout id
            // and a case here.
            case R.id.notify_to_result:
                PrivaniaPreferences.setBoolean(this, "notify_to_result", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_to_begin:
                PrivaniaPreferences.setBoolean(this, "notify_to_begin", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_to_period:
                PrivaniaPreferences.setBoolean(this, "notify_to_period", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_to_end:
                PrivaniaPreferences.setBoolean(this, "notify_to_end", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_te_result:
                PrivaniaPreferences.setBoolean(this, "notify_te_result", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_te_begin:
                PrivaniaPreferences.setBoolean(this, "notify_te_begin", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_te_period:
                PrivaniaPreferences.setBoolean(this, "notify_te_period", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_te_end:
                PrivaniaPreferences.setBoolean(this, "notify_te_end", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_g_result:
                PrivaniaPreferences.setBoolean(this, "notify_g_result", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_g_begin:
                PrivaniaPreferences.setBoolean(this, "notify_g_begin", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_g_period:
                PrivaniaPreferences.setBoolean(this, "notify_g_period", ((CheckBox) v).isChecked());
                break;
            case R.id.notify_g_end:
                PrivaniaPreferences.setBoolean(this, "notify_g_end", ((CheckBox) v).isChecked());
                break;
        }
    }

    /**
     * Initialize adapter and related
     */
    private final void setupPage() {

        // The adapter uses the support fragment manager, which keeps the page fragments once they
        // are created.
        mAdapter = new WizardAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        // The indicator view must be a LinePageIndicator, or this cast throws; the field keeps
        // only the PageIndicator interface.
        mIndicator = (LinePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // The listener is set on the indicator rather than on the pager because the indicator
        // registers itself with the pager and passes page events on to this listener.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
                // No need to use
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // No need to use
            }

            @Override
            public void onPageSelected(int position) {
                
                // The buttons are looked up again on each page change rather than cached in
                // fields.
                Button previousButton = (Button) findViewById(R.id.previousButton);
                Button doneButton = (Button) findViewById(R.id.nextButton);
                
                // The previous button is disabled only on the first page.
                if (position == 0) {
                    previousButton.setEnabled(false);
                } else {
                    previousButton.setEnabled(true);
                }
                
                // If the last page is reached, we call the update service in order to refresh
                // data and change the next button's text
                if (position == mAdapter.getCount() - 1) {
                    // On the last page, index 5 of 6, the button shows the done label. The sync
                    // service is started every time this page is selected, so swiping away and
                    // back starts it again.
                    doneButton.setText(R.string.done_button_label);
                    // Start update service to sync
                    Intent service = new Intent();
                    service.setClass(WizardActivity.this, PrivaniaUpdateService.class);
                    // These values are passed as extras for PrivaniaUpdateService to read; no other
                    // code here uses them.
                    service.putExtra("ufte_sync", 1);
                    service.putExtra("uft_sync", 1);
                    service.putExtra("ue_filter", 2);
                    service.putExtra("ue_update", 2);
                    startService(service);
                    
                } else {
                    // Every page other than the last shows the next label.
                    doneButton.setText(R.string.next_button_label);
                }
                
            }
            
        });
    }

    /**
     * Shows the next page or finishes the wizard on the last one.
     *
     * @param v View of button clicked
     */
    public void nextPage(View v) {

        // Display next page if currently displayed is not the last one
        if (mPager.getCurrentItem() < mAdapter.getCount() - 1) {
            // Advancing the pager fires onPageSelected, which updates the button states and
            // labels.
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {

            // Track to Analytics when done pressed
            try {
                // The tracker may be null, and any RuntimeException from analytics is swallowed,
                // so finishing the wizard is never blocked by analytics.
                Tracker tracker = Application.getAnalyiticsTracker();
                if (tracker != null) {
                    tracker.setScreenName(WizardActivity.class.getName() + ".Done");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                }
            } catch (RuntimeException e) {
                // Ignore errors from Google Services (analytics)
            }

            // Last page is displayed so finish wizard and open the main activity
            Intent intent = new Intent();
            // CLEAR_TOP removes activities above the target if it is already in the task. Calling
            // finish() first only schedules the wizard's destruction, so startActivity on the next
            // line still launches from it.
            intent.setClass(this, PrivaniaActivity.getActivityInstance(1)); 
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Take user to a previous page
     *
     * @param v View of button clicked
     */
    public void previousPage(View v) {
        // This guard keeps the previous button from going below the first page.
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment does not already exist
     * in the fragment manager.
     */
    class WizardAdapter extends FragmentPagerAdapter {

        /**
         * Must match the number of WizardPageN classes, since positions 0 to 5 are turned into
         * WizardPage1 to WizardPage6; the last index, 5, is also what onPageSelected and nextPage
         * treat as the final page.
         */
        private static final int WIZARD_PAGE_COUNT = 6;

        public WizardAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Bundle arguments = new Bundle();
            // The page class is found by name with a one-based suffix, so position 0 loads
            // WizardPage1 and position 5 loads WizardPage6. Each page gets an empty arguments
            // bundle.
            Fragment fragment = Fragment
                    .instantiate(WizardActivity.this, "com.privania.android.fragment.wizard.WizardPage" + (position + 1));
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return WIZARD_PAGE_COUNT;
        }

    }

    /**
     * Decides if wizard is shown or not
     *
     * @param ctx Context of application
     * @return True if shown, false otherwise
     */
    public static final boolean showSetupWizard(Context ctx) {

        int sdkVersion = Build.VERSION.SDK_INT;

        // Show wizard on certain countries
        String country = Helpers.getCountryCode(ctx);
        // Exact, case-sensitive matches against six lowercase codes: "de" gives true and "us" or
        // "DE" gives false.
        return country.equals("hu") || country.equals("de") || country.equals("es") || country.equals("it")
                || country.equals("fr") || country.equals("nl");
    }
}
