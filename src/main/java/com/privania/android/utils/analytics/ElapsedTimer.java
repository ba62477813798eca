/*
 * Records a SystemClock.elapsedRealtime() start mark when built or on restart(), and buildTiming()
 * turns the time since that mark into a Google Analytics timing hit. The category, variable and
 * label set beforehand are sent with it, so set them before calling buildTiming().
 */
package com.privania.android.utils.analytics;

import android.os.SystemClock;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

/**
 * Measures the time since it was created or restarted and builds the timing hit for it.
 */
public class ElapsedTimer {

	private long mStart;
	private String mCategory;
	private String mVariable;
	private String mLabel;

	public ElapsedTimer() {
		restart();
	}

	public void restart() {
		// elapsedRealtime keeps counting through deep sleep and does not move when the wall clock
		// is changed.
		mStart = SystemClock.elapsedRealtime();
	}

	public long elapsedMillis() {
		return SystemClock.elapsedRealtime() - mStart;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public void setVariable(String variable) {
		mVariable = variable;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public Map<String, String> buildTiming() {
		return new HitBuilders.TimingBuilder(mCategory, mVariable, elapsedMillis()).setLabel(mLabel).build();
	}
}
