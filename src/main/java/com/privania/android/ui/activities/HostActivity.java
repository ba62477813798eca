/*
 * Base screen for the app's activities. onCreate either restarts the app, when the EULA or login
 * check fails, or sets up extras, the layout, the toolbars and a connectivity receiver. onResume
 * registers that receiver and sets up ads, and onPause unregisters it. Connectivity broadcasts
 * reach applyNetworkState through ConnectivityReceiver and ReceiverRunnable, which call the
 * onNetworkAvailable or onNetworkUnavailable hooks. Subclasses supply getLayoutResId and may
 * override the toolbar ids and the usesToolbar, isEulaRequired and shouldStartSession switches.
 */
package com.privania.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.Privania;
import com.privania.android.receivers.WidgetProvider;
import com.privania.android.services.TasksService;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.SettingsStore;
import com.privania.android.database.tables.NotificationsContract;
import com.privania.android.db.DbQuery;

public abstract class HostActivity extends AppCompatActivity {
    protected ImageLoader imageLoader;
    private Bundle extras;
    private Toolbar primaryToolbar;
    private Toolbar secondaryToolbar;
    private BroadcastReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;
    private boolean hasTwoPanes = false;

    @Override
    protected void onCreate(Bundle state) {
        // The theme must be applied before super.onCreate, because views created from then on take
        // their styling from it.
        setTheme(ThemeHelper.getThemeStyle(this));
        super.onCreate(state);

        // The app restarts unless the user is both logged in and has the "eula_ok" flag set; a
        // subclass returning false from isEulaRequired skips the check entirely.
        if (isEulaRequired() && (!SessionManager.getInstance().isLoggedIn()
                || !SettingsStore.getBoolean2(this, "eula_ok", false))) {
            SessionManager.getInstance().clearSession();
            restartApp();
        } else {
            // Saved state takes priority over the launching intent's extras, so values stored in
            // onSaveInstanceState win after recreation; extras is never null once this branch
            // finishes.
            extras = (state == null) ? getIntent().getExtras() : state;

            if (extras == null) {
                extras = new Bundle();
            }

            final int layoutId = getLayoutResId();

            // Zero or a negative id from getLayoutResId is rejected with an exception rather than
            // inflating nothing.
            if (layoutId > 0) {
                imageLoader = ImageLoader.getInstance();
                hasTwoPanes = getResources().getBoolean(R.bool.has_two_panes);

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // The display density and pixel width are handed over before setContentView, so
                // views inflated from the layout can rely on them.
                Privania.setCdnConfig(metrics.densityDpi, metrics.widthPixels);
                setContentView(layoutId);

                if (usesToolbar()) {
                    primaryToolbar = findPrimaryToolbar();
                    secondaryToolbar = findSecondaryToolbar();

                    if (primaryToolbar != null) {
                        setSupportActionBar(primaryToolbar);
                    }
                }

                connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // Only created here; onResume registers it on every resume and onPause unregisters
                // it.
                connectivityReceiver = new ConnectivityReceiver(this);
            } else {
                throw new IllegalArgumentException("Nem adtál meg layoutot az activity-hez!");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (extras != null) {
            outState.putAll(extras);
        }
    }

    protected boolean isEulaRequired() {
        return true;
    }

    /**
     * Launches the app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP and then ends the process,
     * so nothing after the call in onCreate runs.
     */
    private void restartApp() {
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        System.exit(0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With the default shouldStartSession returning false, onActivityStart is called on every
        // start.
        if (!shouldStartSession()) {
            Privania.getSettings().onActivityStart();
        }
    }

    protected boolean shouldStartSession() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the service starts, so a single request triggers one
        // TasksService run and one widget refresh, not one per resume.
        if (SettingsStore.getBoolean2(this, "sync_cfg", false)) {
            SettingsStore.putBoolean(this, "sync_cfg", false);

            final Intent intent = new Intent(Privania.getAppContext(), TasksService.class);
            intent.putExtra("type", 6);

            startService(intent);
            WidgetProvider.updateWidgets(Privania.getAppContext());
        }

        registerReceiver(connectivityReceiver, connectivityFilter);
        setupAds();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws if the receiver is not currently registered; that exception is
        // swallowed here.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (RuntimeException ignore) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so old notification rows are trimmed each time the screen leaves
        // view.
        purgeOldRecords();
    }

    protected boolean usesToolbar() {
        return true;
    }

    public final void setTitleRes(int resId) {
        setTitleText(getResources().getString(resId));
    }

    public final void setTitleText(String title) {
        setToolbarTitle(title);
    }

    /**
     * All getters read the bundle chosen in onCreate, which holds either the saved state or the
     * intent extras.
     */
    protected int getIntPref(String id, int def) {
        return extras.getInt(id, def);
    }

    protected String getStringPref(String id, String def) {
        // A missing key and an explicitly stored null both come back as def.
        String value = extras.getString(id);

        if (value == null) {
            value = def;
        }

        return value;
    }

    protected boolean getBoolPref(String key, boolean def) {
        return extras.getBoolean(key, def);
    }

    protected Bundle getExtras2() {
        return extras;
    }

    /**
     * The bundle is created lazily, so writes work even if onCreate never assigned extras.
     */
    protected void putIntPref(String id, int value) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putInt(id, value);
    }

    protected void putStringPref(String id, String value) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString(id, value);
    }

    public boolean getHasTwoPanes() {
        return hasTwoPanes;
    }

    public ActionBar getActionBarOrNull() {
        return getSupportActionBar();
    }

    /**
     * Runs on the UI thread through ReceiverRunnable; subclasses react by overriding the two empty
     * hooks below.
     */
    void applyNetworkState() {
        if (AppUtils.isNetworkAvailable(this)) {
            onNetworkAvailable();
        } else {
            onNetworkUnavailable();
        }
    }

    protected void onNetworkAvailable() {
    }

    protected void onNetworkUnavailable() {
    }

    protected int getPrimaryToolbarId() {
        return R.id.toolbar_primary;
    }

    /**
     * @return a másodlagos toolbar id, vagy {@code -1}, ha nincs
     */
    protected int getSecondaryToolbarId() {
        // Layouts with a second pane (tablet) carry this toolbar; elsewhere findSecondaryToolbar
        // finds none.
        return R.id.toolbar_secondary_panel;
    }

    protected abstract int getLayoutResId();

    public Toolbar findPrimaryToolbar() {
        final View viewById = findViewById(getPrimaryToolbarId());
        return (viewById != null) ? (Toolbar) viewById : null;
    }

    public Toolbar findSecondaryToolbar() {
        final View viewById = findViewById(getSecondaryToolbarId());
        return (viewById != null) ? (Toolbar) viewById : null;
    }

    public boolean hasSecondaryToolbar() {
        return getToolbar(getSecondaryToolbarId()) != null;
    }

    public boolean hasToolbar() {
        return primaryToolbar != null;
    }

    public Toolbar getToolbar() {
        return primaryToolbar;
    }

    public boolean isTablet() {
        return hasTwoPanes;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected String getTrackingKey() {
        return getClass().getSimpleName();
    }

    public Toolbar getToolbar(int toolbarId) {
        // Returns the toolbars cached in onCreate rather than searching the view tree again; the
        // primary id is checked first, so it wins if both ids are equal.
        if (toolbarId == getPrimaryToolbarId()) {
            return primaryToolbar;
        } else if (toolbarId == getSecondaryToolbarId() && toolbarId > 0) {
            return secondaryToolbar;
        }

        return null;
    }

    protected void setToolbarTitleRes(int titleResId) {
        setToolbarTitle(getResources().getString(titleResId));
    }

    protected void setToolbarTitle(String title) {
        final Toolbar t = getToolbar(getPrimaryToolbarId());

        if (t != null) {
            t.setTitle(title);
        }
    }

    protected final void hideAds() {
        Privania.getSettings().hideAds();
    }

    /**
     * A layout without adsContainer only gets a warning. Otherwise ads are either shown in the
     * container, sized for one or two panes, or the container is collapsed and hideAds is called.
     */
    private void setupAds() {
        Log.i("MoPub", "BaseActivity setupAds...");
        final View adsContainer = findViewById(R.id.adsContainer);

        if (adsContainer == null) {
            Log.w("PRIVANIA", "BaseActivity.setupAds Nincs adsContainer!!!");
        } else {
            Log.d("MoPub", "BaseActivity.setupAds adsContainer found, " + adsContainer);

            if (Privania.getSettings().isAdsVisible()) {
                Log.i("MoPub", "BaseActivity.setupAds #isAdsVisible");
                Privania.getSettings().showAds((ViewGroup) adsContainer, getHasTwoPanes());
            } else {
                adsContainer.setVisibility(View.GONE);
                hideAds();
            }
        }
    }

    /**
     * Négy napnál régebbi értesítés rekordok törlése.
     */
    private void purgeOldRecords() {
        final DbQuery dbQuery = new DbQuery(Privania.getContentResolver2(), null);

        // The cutoff is 345600 seconds (4 × 86400) before now; for example, at time 1,000,000 rows
        // with n_ut below 654,400 are deleted.
        dbQuery.delete(0, null, NotificationsContract.getNotificationsUri(), "n_ut<?", new String[]{String.valueOf(AppUtils.currentTimeSeconds() - (4 * 24 * 60 * 60))});
    }
}
