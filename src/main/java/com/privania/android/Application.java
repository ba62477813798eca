package com.privania.android;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privania.android.api.ApiLoaderManager;
import com.privania.android.ui.EventsBaseByDateActivity;
import com.privania.android.utils.AppUtils;

/**
 * The application class under the name the older screens use: {@link Privania} with the members
 * only they call. Static calls such as Application.getAppContext() reach Privania's.
 */
public class Application extends Privania {

	public static DisplayImageOptions sDisplayImageOptions;
	public static int sWidthPixels;

	private static EventsBaseByDateActivity sUserEventsActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		sDisplayImageOptions = displayOptions;
		sWidthPixels = getResources().getDisplayMetrics().widthPixels;
	}

	public static android.content.ContentResolver getPrivaniaContentResolver() {
		return getContentResolver2();
	}

	public static ApiLoaderManager getApiLoaderManager() {
		return ApiLoaderManager.getInstance();
	}

	public static int getApplicationVersion() {
		return AppUtils.getAppVersionCode(getAppContext());
	}

	/** Videos are offered for events of a known tournament. */
	public static boolean isVideoAllowed(int tournamentId) {
		return tournamentId > 0;
	}

	public static String getFlagCDN(String countryIcon) {
		return AppUtils.getFlagFileName(countryIcon);
	}

	public static Tracker getAnalyiticsTracker() {
		return getAnalytics().getTracker();
	}

	public static EventsBaseByDateActivity getUserEventsActivity() {
		return sUserEventsActivity;
	}

	public static void setUserEventsActivity(EventsBaseByDateActivity activity) {
		sUserEventsActivity = activity;
	}
}
