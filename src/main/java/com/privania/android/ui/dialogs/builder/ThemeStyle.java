/*
 * Dialog themes; isMaterial is true for both material constants, and isLight is true only for
 * MATERIAL_LIGHT.
 */
package com.privania.android.ui.dialogs.builder;

public enum ThemeStyle {
	MATERIAL_LIGHT, MATERIAL_DARK, CUSTOM;
	
	public boolean isMaterial() {
		return this == MATERIAL_LIGHT
				|| this == MATERIAL_DARK;
	}
	
	public boolean isLight() {
		return this == MATERIAL_LIGHT;
	}
}
