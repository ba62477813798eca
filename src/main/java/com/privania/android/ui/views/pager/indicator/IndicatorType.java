/*
 * Three indicator styles, each bound to a fixed integer that fromValue maps back to the constant.
 */
package com.privania.android.ui.views.pager.indicator;

public enum IndicatorType {
	None(0),
	Triangle(1),
	Underline(2);

	public final int value;

	private IndicatorType(int value) {
		this.value = value;
	}

	/**
	 * A linear search over values(); an integer matching no constant gives null.
	 */
	public static IndicatorType fromValue(int value) {
		for (IndicatorType e : values()) {
			if (e.value == value)
				return e;
		}
		return null;
	}
}
