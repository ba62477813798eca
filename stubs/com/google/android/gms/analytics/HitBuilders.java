/* Stand-in for Google Play Services' analytics HitBuilders (not rebuilt): each builder collects its fields into the hit map. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	@SuppressWarnings("unchecked")
	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> mMap = new HashMap<>();

		/**
		 * Package-private in this stub, while the real HitBuilder offers a public set for any
		 * parameter.
		 */
		T set(String key, String value) {
			mMap.put(key, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<>(mMap);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder(String category, String action) {
			this();
			setCategory(category);
			setAction(action);
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setCustomDimension(int index, String dimension) {
			return set("&cd" + index, dimension);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder(String category, String variable, long value) {
			set("&t", "timing");
			set("&utc", category);
			set("&utv", variable);
			set("&utt", Long.toString(value));
		}

		public TimingBuilder setLabel(String label) {
			return set("&utl", label);
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder() {
			set("&t", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			return set("&exd", description);
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			return set("&exf", fatal ? "1" : "0");
		}
	}
}
