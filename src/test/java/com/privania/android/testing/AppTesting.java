package com.privania.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** Shared test support: the server stand-in, started once per test JVM, and waiting on background work. */
public final class AppTesting {

	private AppTesting() {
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

	/** Runs the main looper until the condition holds (network and database work runs on other threads). */
	public static boolean runUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			// the clock moves with the wait, so throttled loader reloads (setUpdateThrottle) come due
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}
}
