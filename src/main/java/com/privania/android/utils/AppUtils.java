/*
 * Static helpers shared across the app: network checks, hashing to hex, date and time formatting
 * in seconds, URL and flag building, version codes, match status labels and crash reporting. The
 * version helpers chain together: getApiVersion derives from getAppVersionCode and feeds
 * getStoredApiVersion and shouldShowPopup. Match labels flow from getMatchStatusText through
 * getMatchMinute, formatDate and getTimeFormatResId. Most failures are swallowed and replaced by a
 * fallback such as the input, an empty string, "en" or "UNKNOWN". The only shared mutable state is
 * the request id counter.
 */
package com.privania.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.network.ApiError;
import com.privania.android.utils.SettingsStore;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils {
	/**
	 * Next id that nextRequestId hands out. It starts at 1 and stays between 1 and 0x00FFFFFF.
	 */
	private static final AtomicInteger idSequence = new AtomicInteger(1);

	/**
	 * A network that is still connecting counts as available; a null context or no active network
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = 
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		} else {
			return false;
		}
	}

	public static String md5(Uri uri) {
		return md5(uri.toString());
	}


	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes. If hashing throws, the input
	 * itself is returned unchanged.
	 */
	public static String md5(String s) {
		try {
			// Create MD5 Hash
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes("UTF-8"));
			final byte messageDigest[] = digest.digest();

			// Create Hex String
			final StringBuilder hexString = new StringBuilder();
			// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so leading
			// zeros survive: byte 0x0A becomes 0x10A, then "10a", then "0a".
			for (final byte aMessageDigest : messageDigest)
				hexString.append(Integer.toString((aMessageDigest & 0xFF) + 0x100, 16).substring(1));
			return hexString.toString();

		} catch (final Exception e) {
		}
		return s;
	}

	public static String extractHost(String url) {
		try {
			final URI uri = new URI(url);
			String host = uri.getHost();
			if (host == null) {
				return baseHost;
			}
			if (host.startsWith("www.")) {
				host = host.substring(4);
			}
			return host;
		} catch (final URISyntaxException ex) {
			return baseHost;
		}
	}

	/**
	 * Epoch time truncated to whole seconds and cast to int.
	 */
	public static int currentTimeSeconds() {
		final Calendar cal = Calendar.getInstance();
		return (int) (cal.getTimeInMillis() / 1000);
	}

	/**
	 * Local midnight of the current day in the default time zone, as epoch seconds;
	 * formatOptionalDate uses it as its cut-off.
	 */
	public static int startOfTodaySeconds() {
		final Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return (int) (cal.getTimeInMillis() / 1000);
	}

	/**
	 * Takes seconds and converts them to milliseconds, then formats with the pattern held in
	 * string resource pattertRes in the default locale. A new SimpleDateFormat is built on every
	 * call.
	 */
	public static String formatDate(int pattertRes, long timestampSeconds) {
		timestampSeconds *= 1000;
		final Date date = new Date(timestampSeconds);
		final Resources res = Privania.getAppContext().getResources();
		final SimpleDateFormat sdf = new SimpleDateFormat(res.getString(pattertRes), Locale.getDefault());
		return sdf.format(date);
	}

	/**
	 * An explicit 12- or 24-hour format is chosen only when the use_24h_format setting differs
	 * from the resource default. For example, default true with setting false gives
	 * time_format_short_12; a matching setting gives time_format_short.
	 */
	public static int getTimeFormatResId() {
		final Context ctx = Privania.getAppContext();
		final boolean defAMPM = ctx.getResources().getBoolean(R.bool.def_use_24h_format);
		final boolean use24h = SettingsStore.getBoolean(ctx, "use_24h_format", defAMPM);
		return (defAMPM == use24h)
				? R.string.time_format_short
						: use24h ? R.string.time_format_short_24 : R.string.time_format_short_12;
	}

	/**
	 * Creates a random string whose length is the number of characters
	 * specified. Characters will be chosen from the set of alpha-numeric
	 * characters.
	 *
	 * @param count
	 *            the length of random string to create
	 * @return The random string
	 */
	public static String randomAlphanumeric(int count) {
		// A zero count gives an empty string. Each of the 62 letters and digits is equally likely,
		// drawn from a fresh Random on every call.
		final char[] buffer = new char[count];
		final Random r = new Random();
		final String chars = alphabet + alphabet.toUpperCase(Locale.US) + "0123456789";
		for (int i = 0; i < count; i++) {
			buffer[i] = chars.charAt(r.nextInt(chars.length()));
		}
		return new String(buffer);
	}

	/**
	 * ISO-8859-1 encodes one byte per character, so source.length() matches the byte count passed
	 * to update. Any exception yields an empty string.
	 */
	public static String sha1(String source) {
		String result = "";
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(source.getBytes("iso-8859-1"), 0, source.length());
			final byte[] sha1hash = md.digest();
			result += toHex(sha1hash);
		} catch (final Exception e) {
		}

		return result;
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; for example, 0xA3 gives
	 * "a3".
	 */
	private static String toHex(byte[] buf) {
		final StringBuilder result = new StringBuilder();
		for (final byte element : buf) {
			int halfbyte = (element >>> 4) & 0x0F;
			int two_halfs = 0;
			// The condition two_halfs++ < 1 is true once, so the body runs exactly twice: first
			// for the high nibble, then for the low one.
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					result.append((char) ('0' + halfbyte));
				} else {
					result.append((char) ('a' + (halfbyte - 10)));
				}
				final int b = element & 0x0F;
				halfbyte = b;
			} while (two_halfs++ < 1);
		}
		return result.toString();
	}

	public static String toAbsoluteUrl(String rawUrl) {
		if (TextUtils.isEmpty(rawUrl)) rawUrl = "";
		else if (rawUrl.startsWith("/")) rawUrl = "http://" + baseHost + rawUrl;

		return rawUrl;
	}

	private static final String alphabet = "abcdefghijklmnopqrstuvwxyz";
	public static final String baseHost = "scores.example";

	/**
	 * Null or empty codes fall back to "wr". Four gb_ codes, matched ignoring case, map to named
	 * files; for example, gb_sc gives FLAG_BASE_URL plus "_Scotland.png". Any other code is used
	 * exactly as passed.
	 */
	public static String getFlagFileName(String code) {
		if (code == null || code.equalsIgnoreCase("")) {
			code = "wr";
		}

		if (code.equalsIgnoreCase("gb_en")) {
			code = "_England";
		}
		else if (code.equalsIgnoreCase("gb_ir")) {
			code = "_Northern_Ireland";
		}
		else if (code.equalsIgnoreCase("gb_sc")) {
			code = "_Scotland";
		}
		else if (code.equalsIgnoreCase("gb_wl")) {
			code = "_Wales";
		}
		return Privania.FLAG_BASE_URL + code + ".png";
	}

	public static String formatCount(int count) {

		String countString = String.valueOf(count);

		if (count >= 100000) {
			countString = String.valueOf((Math.round((count / 100000d)) / 10d) + "m");
		}
		else if (count >= 1000) {
			// Rounds to one decimal place in thousands: 1234 / 100 is 12.34, which rounds to 12,
			// then becomes 1.2 and "1.2k". Counts under 1000 stay as plain digits.
			countString = String.valueOf((Math.round((count / 100d)) / 10d) + "k");
		}

		return countString;
	}

	/**
	 * Reads versionCode of the package by its fixed name; the result is -1 if the package manager
	 * cannot find it.
	 */
	public static int getAppVersionCode(Context context) {
		int retVl = -1;
		try {
			retVl = context.getPackageManager().getPackageInfo("com.privania.android", 0).versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return retVl;
	}

	/**
	 * Takes characters 2 to 4 of the version code's decimal form, so 1234567 gives "345" and then
	 * 345.
	 */
	public static int getApiVersion(Context context) {
		return Integer.valueOf(String.valueOf(getAppVersionCode(context)).substring(2, 5));
	}


	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getDeviceInfo() {
		return android.os.Build.BRAND + ", " + android.os.Build.MANUFACTURER + ", " + android.os.Build.MODEL;
	}

	/**
	 * Falls back to the current API version, so with no app_v_api stored, the difference computed
	 * in shouldShowPopup is zero.
	 */
	public static int getStoredApiVersion(Context context) {
		return SettingsStore.getInt(context, "app_v_api", getApiVersion(context));
	}

	/**
	 * Tries the SIM country first, then the network country, then the configuration locale's
	 * country; a null context uses the application context. The result is lowercased with a US
	 * locale, so "DE" becomes "de".
	 */
	public static String getCountryCode(Context ctx) {
		if (ctx == null) {
			ctx = Privania.getAppContext();
		}
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String networkCountry = tm.getSimCountryIso();
		String simCountry = tm.getNetworkCountryIso();

		if ((networkCountry == null) || "".equals(networkCountry)) {
			networkCountry = simCountry;

			if ((networkCountry == null) || "".equals(networkCountry)) {
				final Resources resources = ctx.getResources();
				final Configuration configuration = resources.getConfiguration();
				final Locale locale = configuration.locale;
				networkCountry = locale.getCountry();
			}
		}
		return networkCountry != null ? networkCountry.toLowerCase(Locale.US) : networkCountry;
	}

	/**
	 * Falls back to "en" if the resource lookup throws or returns null.
	 */
	public static String getGooglePlayLanguage() {
		String res = "en";
		try {
			res = Privania.getAppContext().getResources().getString(R.string.google_play_language);
			if (res == null) res = "en";
		} catch (final Exception ignored) {
		}
		return res;
	}

	/**
	 * Lock-free counter: it reads the value, computes the successor, and retries if another thread
	 * changed the value in between. It returns the value it replaced, so after 0x00FFFFFF is
	 * returned the next call yields 1, and 0 is never returned.
	 */
	public static int nextRequestId() {
		// wraps back to 1 after 16777215 (0x00FFFFFF)
		for (;;) {
			final int current = idSequence.get();
			int next = current + 1;
			if (next > 0x00FFFFFF) {
				next = 1;
			}
			if (idSequence.compareAndSet(current, next)) {
				return current;
			}
		}
	}


	/**
	 * A null status gives "-", and useShort always gives the extra-short date, whatever the
	 * status. Otherwise, finished, cancelled and interrupted get fixed labels, and inprogress
	 * picks a label from the duration code. Any other status with duration 5 gives "Post.", and
	 * the rest show the kickoff time in the user's 12- or 24-hour format.
	 */
	public static String getMatchStatusText(String status, int duration, long timestampSeconds, boolean useShort, int matchHalfPeriodSeconds, int matchStartedSeconds, boolean gmt) {
		String res = "-";
		if (status == null) {
			return res;
		} else if (useShort) {
			res = AppUtils.formatDate(R.string.date_format_extrashort, timestampSeconds);
		} else {
			if (status.equalsIgnoreCase("finished")) {
				res = "FT";
			} else if (status.equalsIgnoreCase("cancelled")) {
				res = "Canc.";
			} else if (status.equalsIgnoreCase("interrupted")) {
				res = "Int.";
			} else if (status.equalsIgnoreCase("inprogress")) {
				// In codes 2 and 3 the running minute is shown when it can be computed. A null
				// minute, or gmt set, falls back to "H1" or "H2".
				if (duration == 2) {
					res = getMatchMinute(1, matchHalfPeriodSeconds, matchStartedSeconds);
					if (res == null || gmt) res = "H1";
				} else if (duration == 10) {
					res = "HT";
				} else if (duration == 3) {
					res = getMatchMinute(2, matchHalfPeriodSeconds, matchStartedSeconds);
					if (res == null || gmt) res = "H2";
				} else if (duration == 4) {
					res = "PN";
				} else if (duration == 6) {
					res = "FT";
				} else if (duration == 8) {
					res = "E1";
				} else if (duration == 9) {
					res = "E2";
				} else if (duration == 11) {
					res = "FT";
				} else if (duration == 12) {
					res = "IN";
				} else if (duration == 13) {
					res = "AP";
				} else {
					// Unknown in-progress codes give two spaces rather than an empty string.
					res = "  ";
				}
			} else if (duration == 5) {
				res = "Post.";
			} else {
				res = formatDate(getTimeFormatResId(), timestampSeconds);
			}
		}
		return res;
	}

	/**
	 * Minutes come from integer division by 60 before Math.round, so they truncate: 125 seconds
	 * gives 2 and "2'". Half 1 counts from matchHalfPeriodSeconds and caps at "45+". Half 2 counts
	 * from matchStartedSeconds, adds 45 and caps at "90+", so 10 minutes gives "55'". A zero
	 * minute shows as 1, and a reference that is unset or in the future yields null.
	 */
	private static String getMatchMinute(int half, int matchHalfPeriodSeconds, int matchStartedSeconds) {
		final int now = currentTimeSeconds();
		String res = null;
		if (half == 1) {
			if (matchHalfPeriodSeconds > 0 && matchHalfPeriodSeconds <= now) {
				int minutes = Math.round((now - matchHalfPeriodSeconds) / 60);
				if (minutes == 0) minutes = 1;
				res = String.valueOf(minutes) + "'";
				if (minutes > 45) res = "45+";
			}
		} else if (half == 2) {
			if (matchStartedSeconds > 0 && matchStartedSeconds <= now) {
				int minutes = Math.round((now - matchStartedSeconds) / 60);
				if (minutes == 0) minutes = 1;
				res = String.valueOf(minutes + 45) + "'";
				if (minutes > 45) res = "90+";
			}
		}
		return res;
	}

	/** The time between two moments given in seconds, as MM:SS, or H:MM:SS from an hour on. */
	public static String formatElapsed(int nowSeconds, int otherSeconds) {
		return DateUtils.formatElapsedTime(Math.abs(otherSeconds - nowSeconds));
	}

	/**
	 * Timestamps at or before today's local midnight, including 0, show "-".
	 */
	public static String formatOptionalDate(int timestampSeconds) {
		return timestampSeconds > AppUtils.startOfTodaySeconds() ? AppUtils.formatDate(R.string.date_format_extrashort, timestampSeconds) : "-";
	}

	/**
	 * dV is how far the stored API version is ahead of the running one. A gap above 8 throws
	 * SecurityException; above 5 the popup repeats hourly, above 3 every four hours, and above 0
	 * daily, measured from the pop_nv timestamp. For example, stored 110 and current 104 give dV
	 * 6, so the popup shows once more than 3600 seconds have passed. A zero or negative gap never
	 * shows it.
	 */
	public static boolean shouldShowPopup(Context ctx) {
		final int sV = getStoredApiVersion(ctx);
		final int cV = getApiVersion(ctx);
		final int lP = SettingsStore.getInt(ctx, "pop_nv", 0);
		boolean show = true;
		int interval;
		final int dV = sV - cV;
		if (dV > 8) {
			throw new SecurityException("out_of_date");
		}
		if (dV > 5) {
			interval = 60 * 60;
			show = (currentTimeSeconds() - lP) > interval;
		} else if (dV > 3) {
			interval = 60 * 60 * 4;
			show = (currentTimeSeconds() - lP) > interval;
		} else if (dV > 0) {
			interval = 60 * 60 * 24;
			show = (currentTimeSeconds() - lP) > interval;
		} else {
			show = false;
		}
		return show;
	}


	/**
	 * SRC_IN replaces the drawable's colours with color while keeping its alpha. The same instance
	 * is returned, and null passes through.
	 */
	public static Drawable tintDrawable(Drawable drawable, int color) {

		if (drawable != null) {
			// compat tinting
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		return drawable;
	}

	/**
	 * Reads the cursor's current row and returns the first of the two columns that is non-empty,
	 * otherwise defaultString. A null or empty cursor, or any exception while reading, also gives
	 * defaultString.
	 */
	public static String getFirstNonEmptyString(Cursor cursor, int index, int index2, String defaultString) {
		if(cursor != null && cursor.getCount() != 0) {
			try {
				String stringAtIndex = cursor.getString(index);
				String stringAtIndex2 = cursor.getString(index2);
				if(!TextUtils.isEmpty(stringAtIndex)) {
					defaultString = stringAtIndex;
				} else if(!TextUtils.isEmpty(stringAtIndex2)) {
					defaultString = stringAtIndex2;
				}
			} catch (Exception e) {

			}
		}
		return defaultString;
	}

	/**
	 * Returns s2 unless it is null or empty, in which case s1 is returned.
	 */
	public static String pickNonEmpty(String s1, String s2, String s3) {
		return TextUtils.isEmpty(s2) ? s1 : s2;
	}

	// DEBUG HELPERS
	public static void logBundle(String tag, Bundle bund) {
		// Logs each key and value at verbose level; a null bundle or any other failure is ignored.
		try {
			for (final String k : bund.keySet()) {
				Log.v(tag, k + " : " + bund.get(k));
			}
		} catch (final Exception e) {

		}
	}

	/**
	 * Returns the active network's type name in upper case. With no context, or no active network
	 * (the resulting exception is caught), it returns "UNKNOWN".
	 */
	public static String getNetworkTypeName(Context ctx) {
		String res = "UNKNOWN";
		if (ctx == null) {
			return res;
		}
		final ConnectivityManager cm =
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			res = cm.getActiveNetworkInfo().getTypeName().toUpperCase();
		} catch (final Exception locationError) {

		}
		return res;
	}

	/**
	 * Same as getNetworkTypeName, but returns the subtype name.
	 */
	public static String getNetworkSubtypeName(Context ctx) {
		String res = "UNKNOWN";
		if (ctx == null) {
			return res;
		}
		final ConnectivityManager cm =
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			res = cm.getActiveNetworkInfo().getSubtypeName().toUpperCase();
		} catch (final Exception locationError) {

		}
		return res;
	}

	/**
	 * Attaches country and network keys to the crash report when a context is given. An ApiError
	 * is logged only while the network is available, and then its cause is logged instead,
	 * unwrapped once more when that cause is a VolleyError. Any other throwable is logged as is.
	 */
	public static void reportError(Throwable propagatedException, Context context) {
		if (context != null) {
			Crashlytics.setString("country", getCountryCode(context));
			Crashlytics.setString("net_type", getNetworkTypeName(context) + " - " + getNetworkSubtypeName(context));
		}
		if (propagatedException instanceof ApiError) {
			if (isNetworkAvailable(context)) {
				final ApiError ae = (ApiError) propagatedException;
				Crashlytics.setString("url", ae.getUrl());
				final Throwable exception = propagatedException.getCause();
				if (exception instanceof VolleyError) {
					final Throwable cause = exception.getCause();
					Crashlytics.logException(cause);
				} else {
					Crashlytics.logException(exception);
				}
			}
		} else {
			Crashlytics.logException(propagatedException);
		}
	}

}
