package com.privania.android.utils.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * The app's one analytics tracker. Screens, events, timings and errors go to it under the names
 * the callers use; the analytics service itself is the stand-in.
 */
public class AnalyticsHelper {

	private static final String TRACKING_ID = "UA-00000000-1";

	private static AnalyticsHelper sInstance;

	private final Context mContext;
	private final Tracker mTracker;

	private AnalyticsHelper(Context context) {
		mContext = context.getApplicationContext();
		mTracker = GoogleAnalytics.getInstance(mContext).newTracker(TRACKING_ID);
	}

	public static synchronized AnalyticsHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnalyticsHelper(context);
		}
		return sInstance;
	}

	public Tracker getTracker() {
		return mTracker;
	}

	public void trackScreen(Context context, String screenName) {
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	public void sendScreenView(Context context, String screenName) {
		trackScreen(context, screenName);
	}

	public void startScreen(Activity activity, String screenName) {
		trackScreen(activity, screenName);
	}

	public void stopScreen(Activity activity) {
		reportActivityStop(activity);
	}

	/** Later hits are attributed to the activity registered under this key. */
	public void register(String trackingKey) {
		mTracker.setScreenName(trackingKey);
	}

	/** A custom dimension is set on the hit when an index is given. */
	public void trackEvent(Context context, HitBuilders.EventBuilder builder, Integer dimensionIndex, String dimension) {
		if (dimensionIndex != null) {
			builder.setCustomDimension(dimensionIndex, dimension);
		}
		mTracker.send(builder.build());
	}

	public void sendEvent(Context context, HitBuilders.EventBuilder builder, Integer dimensionIndex, String dimension) {
		trackEvent(context, builder, dimensionIndex, dimension);
	}

	public void send(Context context, HitBuilders.EventBuilder builder, Integer dimensionIndex, String dimension) {
		trackEvent(context, builder, dimensionIndex, dimension);
	}

	public void trackTiming(Context context, Map<String, String> timing) {
		mTracker.send(timing);
	}

	public void sendTiming(Context context, Map<String, String> timing) {
		trackTiming(context, timing);
	}

	public void send(Context context, Map<String, String> timing) {
		trackTiming(context, timing);
	}

	public void logError(Context context, String message, String url) {
		mTracker.send(new HitBuilders.ExceptionBuilder().setDescription(url == null ? message : message + " [" + url + "]").setFatal(false).build());
	}

	/** Sends the hits queued while the activity was shown. */
	public void reportActivityStop(Activity activity) {
		GoogleAnalytics.getInstance(mContext).dispatchLocalHits();
	}
}
