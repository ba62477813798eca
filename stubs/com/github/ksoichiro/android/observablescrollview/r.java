/* Stand-in for ObservableScrollView's obfuscated ScrollUtils r: a(value, min, max) clamps value to [min, max]. */
package com.github.ksoichiro.android.observablescrollview;

public final class r {

	private r() {
	}

	public static float a(float value, float minValue, float maxValue) {
		return Math.min(maxValue, Math.max(minValue, value));
	}
}
