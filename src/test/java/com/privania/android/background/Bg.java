package com.privania.android.background;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.testing.AppTesting;
import com.privania.android.ui.activities.ConnectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Background tests' support: a session from the server stand-in, and running the services the app starts. */
final class Bg {

	private static final List<Service> sServices = new ArrayList<>();

	private Bg() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Connects as a new user the way ConnectActivity does (this also stores the first-run settings). */
	static void connect() {
		AppTesting.startServer();
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		connect.findViewById(R.id.ripple_view).performClick();
		assertTrue(AppTesting.runUntil(() -> SessionManager.getInstance().isLoggedIn()));
	}

	/** Static state the app keeps between tests of one JVM (NotificationHelper holds the first context it was given). */
	static void reset() {
		SessionManager.getInstance().clearSession();
		sServices.clear();
		ReflectionHelpers.setStaticField(com.privania.android.utils.NotificationHelper.class, "instance", null);
	}

	/** Whether every service started through runUntil has stopped itself. */
	static boolean servicesDone() {
		for (Service s : sServices) if (!shadowOf(s).isStoppedBySelf()) return false;
		return true;
	}

	/** Runs the main looper, starting each service the app has asked for, until the condition holds. */
	static boolean runUntil(BooleanSupplier condition) {
		return AppTesting.runUntil(() -> {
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
			return condition.getAsBoolean();
		});
	}

	/** The first row's column, or null when the query finds no row. */
	static String value(Uri uri, String column, String selection, String... args) {
		try (Cursor c = app().getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
