/*
 * Application subclass that, when the process starts, keeps the app context, starts crash
 * reporting, sets up the Universal Image Loader singleton with one shared set of display options,
 * and creates two navigation stacks. Static accessors give the rest of the app that context and a
 * few shared objects built on first use: a Volley request queue, a Volley image loader on that
 * queue, an AdManager and an AnalyticsHelper. The constructor sets the instance, but appContext
 * stays null until onCreate runs, so accessors that read it must be called after that.
 */
package com.privania.android;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.util.DisplayMetrics;

import b.a.a.a.f;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.privania.android.network.TlsSocketFactory;
import com.privania.android.ui.navigation.NavigationStack;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ads.AdManager;
import com.privania.android.utils.analytics.AnalyticsHelper;

import java.io.File;

public class Privania extends Application {

	// Application singleton.
	private static Privania instance;

	// Global variables.
	private static Context appContext;
	/**
	 * Built by the first createRequestQueue call; the enableSsl value of that first call fixes the
	 * stack for every later caller.
	 */
	private static RequestQueue requestQueue;
	private static com.android.volley.toolbox.ImageLoader imageLoader;

	// Lazily created helpers.
	private static AdManager settings;
	private static AnalyticsHelper analytics;

	// Universal Image Loader display options.
	public static DisplayImageOptions displayOptions;
	// The names the screens use for the display options.
	public static DisplayImageOptions imageOptions, defaultImageOptions, logoImageOptions, LOGO_OPTIONS;

	/**
	 * Concatenated once when the class is initialized, so it holds the baseHost value read at that
	 * moment.
	 */
	public static final String FLAG_BASE_URL = "http://" + AppUtils.baseHost + "/images/flags/";

	// CDN variables.
	public static String baseUrl;
	/**
	 * Set from the width argument of setCdnConfig, not from the density.
	 */
	public static int cdnDensity;

	/**
	 * Null until onCreate runs; both stacks are fresh on each onCreate.
	 */
	public static NavigationStack uiStateA;
	public static NavigationStack uiStateB;

	public Privania() {
		super();
		// Set here rather than in onCreate, so getInstance is non-null from construction onward.
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Store application context.
		appContext = getApplicationContext();

		// Crash reporting.
		Crashlytics crashlytics = new Crashlytics();
		f.a(this, crashlytics);

		// Image loader
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Privania/Cache");
		// Three loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). The memory cache
		// evicts by use frequency within 2 MiB (2,097,152 bytes) and keeps one size per image. The
		// disk cache sits in Privania/Cache under the app's own cache directory and names files by
		// hash code.
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(1000000).denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(1024 * 1024 * 2)).diskCache(new UnlimitedDiscCache(cacheDir)).diskCacheSize(2000000).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

		// Must run before any screen loads images through the Universal Image Loader singleton.
		ImageLoader.getInstance().init(imageLoaderConfiguration);

		// Each image shows the transparent drawable while loading and is cached both in memory and
		// on disk.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ab_ic_transparent).cacheInMemory(true).cacheOnDisk(true).build();
		// All four names point to the same object, so screens get identical behaviour whichever
		// name they use.
		imageOptions = defaultImageOptions = logoImageOptions = LOGO_OPTIONS = displayOptions;

		// Instantiate navigation stacks.
		uiStateA = new NavigationStack();
		uiStateB = new NavigationStack();

		a.a.a.a_2.a(this);
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Privania getInstance() {
		return instance;
	}

	public static Context getContext() {
		return appContext;
	}

	public static ContentResolver getResolver() {
		return getContentResolver2();
	}

	public static ContentResolver getContentResolver2() {
		return instance.getApplicationContext().getContentResolver();
	}

	/**
	 * Asks for the TLS stack, but this has effect only when no queue exists yet.
	 */
	public static RequestQueue getRequestQueue() {
		return createRequestQueue(true);
	}

	/**
	 * Example: if createRequestQueue(false) runs first, the plain stack is built, and a later
	 * getRequestQueue() returns that same queue without the custom socket factory.
	 */
	public static RequestQueue createRequestQueue(boolean enableSsl) {
		// Using lazy initialization.
		if (requestQueue == null) {
			if (enableSsl) {
				// Enable custom SSL support for Volley requests.
				HurlStack httpStack = new HurlStack(null, TlsSocketFactory.create(Privania.getAppContext()));
				requestQueue = Volley.newRequestQueue(Privania.getAppContext(), httpStack);
			} else {
				requestQueue = Volley.newRequestQueue(Privania.getAppContext());
			}
		}
		return requestQueue;
	}

	public static com.android.volley.toolbox.ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// With NullBitmapCache the loader keeps no bitmaps in memory, so every image request
			// goes through the shared request queue.
			imageLoader = new com.android.volley.toolbox.ImageLoader(getRequestQueue(), new NullBitmapCache());
		}
		return imageLoader;
	}

	/**
	 * Density 120 (low), 160 (medium) and 240 (high) get their own host; any other value, such as
	 * 320, falls to the default host.
	 */
	public static void setCdnConfig(int density, int width) {
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				baseUrl = "http://cdn-ldpi.example/";
				break;

			case DisplayMetrics.DENSITY_MEDIUM:
				baseUrl = "http://cdn-mdpi.example/";
				break;

			case DisplayMetrics.DENSITY_HIGH:
				baseUrl = "http://cdn-hdpi.example/";
				break;

			default:
				baseUrl = "http://cdn-default.example/";
				break;
		}

		cdnDensity = width;
	}

	public static AdManager getSettings() {
		if (settings == null) {
			settings = new AdManager();
		}
		return settings;
	}

	public static AnalyticsHelper getAnalytics() {
		if (analytics == null) {
			// Passes whatever appContext holds, which is null if called before onCreate.
			analytics = AnalyticsHelper.getInstance(getAppContext());
		}
		return analytics;
	}

	/**
	 * This and the next two getters return the same lazily built helper.
	 */
	public static AnalyticsHelper getTracker() {
		return getAnalytics();
	}

	public static AnalyticsHelper getScreenTracker() {
		return getAnalytics();
	}

	public static AnalyticsHelper getActivityTracker() {
		return getAnalytics();
	}

}
