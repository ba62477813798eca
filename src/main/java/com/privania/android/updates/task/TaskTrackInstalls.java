package com.privania.android.updates.task;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.UserConfig;
import com.privania.android.api.network.Request;
import com.privania.android.updates.IUpdateTaskStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The track installations task. Sends the user installation parameters, like:
 * <ul>
 * <li>preferred app language and news language</li>
 * <li>version of the app at the moment</li>
 * <li>version of the app registered in the preferences</li>
 * <li>version of the <b>android</b> os on the device</li>
 * <li>number of times the app was opened</li>
 * </ul>
 * 
 * 
 */
public class TaskTrackInstalls extends Task implements ApiLoaderListener {

    /**
     * Task: report the parameters coming from the handset.
     * 
     * @param callback
     *            the callback
     */
    public TaskTrackInstalls(IUpdateTaskStatus callback) {
        super(callback);
    }

    /**
     * {@inheritDoc}
     * @see com.privania.android.api.ApiLoaderListener#onApiLoaderStatusChange(ApiLoader,
     *      com.privania.android.api.ApiLoaderListener.Status)
     */
    @Override
    public void onApiLoaderStatusChange(ApiLoader sender, ApiLoaderListener.Status status) {
        // An API error also ends the task as READY, so a failed report does not block the rest of
        // the update chain.
        if (status == ApiLoaderListener.Status.READY || status == ApiLoaderListener.Status.ERROR) {
            setStatus(IUpdateTaskStatus.Status.READY);
        }
    }

    /**
     * {@inheritDoc}
     * @see com.privania.android.updates.task.Task#start()
     */
    @Override
    protected void start() {
    	Map<String, String> params = new HashMap<String, String>();
        final String lg = Application.getAppContext().getResources().getString(R.string.google_play_language);
        String l = lg;
        // Falls back to English when the language string is null.
        if (l == null) { // try to fall back to English language
            l = "en";
        }
        String news_lg = PrivaniaPreferences.getString(Application.getAppContext(), "pref_news_language", null);
        // On first run the resource news language is stored as the preference, so later reports
        // send the same value even if the resource changes.
        if(news_lg == null){
        	news_lg = Application.getAppContext().getResources().getString(R.string.news_language);
        	PrivaniaPreferences.setString(Application.getAppContext(), "pref_news_language", news_lg);
        }
        // News notifications count as enabled when the preference was never set.
        boolean notifynews = PrivaniaPreferences.getBoolean(Application.getAppContext(), "notify_nw", true);
        // now creating the loader for a single task directly in method scope
        ApiLoader loader = new ApiLoader(Application.getPrivaniaContentResolver(), this);
        loader.setId("user_daily_report");

        params.put("lg", l);
        params.put("lg_news", news_lg);
        params.put("news", notifynews ? "1" : "0");
        // All values are sent as strings; booleans as "1" or "0".
        params.put("version_android", String.valueOf(getAndroidVersion()));
        params.put("version_application", String.valueOf(getApplicationVersion()));
        params.put("version_registered", String.valueOf(getRegisteredVersion()));
        params.put("open_num", String.valueOf(getOpenNum()));
        params.put("dual", isDual());
        params.put("wizard", String.valueOf(PrivaniaPreferences.getInt(Application.getAppContext(), "wizard", 0)));

        Request request = new Request(UserConfig.buildUri(), UserConfig.getInstance(), params);
        // Sent as a POST to the user config endpoint; the outcome only arrives through
        // onApiLoaderStatusChange.
        request.setMethod("POST");
        loader.setRequest(request);
        loader.execute();
    }

    /**
     * {@inheritDoc}
     * @see com.privania.android.updates.task.Task#clearFilter()
     */
    @Override
    protected void clearFilter() {
    }
    
    /**
     * {@inheritDoc}
     * @see com.privania.android.updates.task.Task#isRunnable()
     */
    @Override
    protected boolean isRunnable() {
        // Always runnable, so FLAG_RUN_FILTERED never suppresses the report.
        return true;
    }

    /**
     * Returns the current version of the application on the handset device
     * using the {@link PackageManager}.
     * 
     * @return the version code of the application, or -1 if not found
     */
    private final int getApplicationVersion() {
        // -1 is reported when the package cannot be found.
        int version = -1;
        try {
            PackageInfo pi = Application.getAppContext().getPackageManager()
                    .getPackageInfo("com.privania.android", 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = -1;
        }
        return version;
    }

    /**
     * Returns the android os version on the device.
     * 
     * @return the version of android
     */
    private final int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }
    
    /**
     * Returns the version of the application stored in
     * {@link PrivaniaPreferences}.
     * 
     * @return the version of the registered application
     */
    private final int getRegisteredVersion() {
        // 0 is reported when no version has been registered yet.
        return PrivaniaPreferences.getInt(Application.getAppContext(),
                "app_version", 0);
    }

    /**
     * Returns the number of times the app was opened.
     * 
     * @return the opening logged times
     */
    private final int getOpenNum() {
        return PrivaniaPreferences.getInt(Application.getAppContext(),
                "open_num", 0);
    }
    
    /**
     * Returns the fact whether the device currently running is a two-panes-ready device or not.
     * 
     * @return the fact that the device is dual or not
     */
    private final String isDual() {
        final boolean dual = Application.getAppContext().getResources().getBoolean(R.bool.has_two_panes);
        return dual ? "1" : "0";
    }
}
