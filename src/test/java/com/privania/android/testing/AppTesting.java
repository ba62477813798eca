package com.privania.android.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.privania.android.Privania;
import com.privania.android.PrivaniaSession;
import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.ui.activities.ConnectActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Shared test support: the server stand-in, the app's static state, a new user's session, waiting on background work. */
public final class AppTesting {

	private static final List<Service> sServices = new ArrayList<>();

	private AppTesting() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts stubs/server on the port that privania.api.url names (set by surefire), once per JVM: the app's
	 * base URLs are constants read from that property when their classes load.
	 */
	public static void startServer() {
		synchronized (System.class) {
			if (System.getProperty("privania.server.started") != null)
				return;
			try {
				server.Main.start(URI.create(System.getProperty("privania.api.url")).getPort(), "stubs/server/sample-data.json");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("privania.server.started", "true");
		}
	}

	/**
	 * Clears what the app keeps in static fields between the tests of one JVM: the sessions, the cached helpers
	 * holding an earlier test's application, and the request queue, whose answers not yet handed to the main
	 * looper would land in the next test or hold back its equal requests forever.
	 */
	public static void reset() {
		SessionManager.getInstance().clearSession();
		PrivaniaSession.getInstance().clearSession();
		RequestQueue queue = ReflectionHelpers.getStaticField(Privania.class, "requestQueue");
		if (queue != null) {
			queue.cancelAll(r -> true);
			queue.stop();
		}
		ReflectionHelpers.setStaticField(Privania.class, "requestQueue", null);
		ReflectionHelpers.setStaticField(Privania.class, "imageLoader", null);
		ReflectionHelpers.setStaticField(com.privania.android.utils.NotificationHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(com.privania.android.api.ApiLoaderManager.class, "instance", null);
		ReflectionHelpers.setStaticField(com.privania.android.services.NewsNotificationService.class, "mServiceRunning", false);
		ReflectionHelpers.setStaticField(com.privania.android.services.PrivaniaUpdateService.class, "mServiceRunning", false);
		sServices.clear();
	}

	/** After a reset, connects as a new user the way ConnectActivity does (session, first-run settings); returns the screen it opens. */
	public static Intent connect() {
		reset();
		startServer();
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		connect.findViewById(R.id.ripple_view).performClick();
		assertTrue(runUntil(() -> shadowOf(connect).peekNextStartedActivity() != null));
		assertTrue(SessionManager.getInstance().isLoggedIn());
		return shadowOf(connect).getNextStartedActivity();
	}

	/** One step: the main looper with its clock moving (loaders throttle their reloads), then the services asked for. */
	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next;
		while ((next = shadowOf(app()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<Service> cls = (Class<Service>) Class.forName(next.getComponent().getClassName());
				sServices.add(Robolectric.buildService(cls, next).create().startCommand(0, 1).get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the app (see step) until the condition holds, at least one step; network and database work runs on other threads. */
	public static boolean runUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			step();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Runs the app for a while, for work whose end shows nowhere. */
	public static void idle() {
		int[] steps = {0};
		runUntil(() -> ++steps[0] == 40);
	}

	/** Whether every service started by runUntil has stopped itself. */
	public static boolean servicesDone() {
		for (Service service : sServices)
			if (!shadowOf(service).isStoppedBySelf())
				return false;
		return true;
	}

	/** The first row's column, or null when the query finds no row. */
	public static String value(Uri uri, String column, String selection, String... args) {
		try (Cursor c = app().getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** What the server stand-in answers now to an unsigned request (form body for a POST), or "". */
	public static String server(String path, String postBody) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("privania.api.url") + path + "?ssv_type=nonexx").openConnection();
			if (postBody != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(postBody.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			return "";
		}
	}
}
