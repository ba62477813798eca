/*
 * Read-only defaults for dialog builders: the title and message resources start at 0, the selected
 * index and icon resource at -1, the dialog is cancelable and the style is material light, each
 * returned unchanged by its getter.
 */
package com.privania.android.ui.dialogs.builder;

/**
 * Values DialogHelper applies to every new builder when set.
 */
public class DialogDefaults {

	private int mTitleRes;
	private int mSelectedIndex = -1;
	private int mMessageRes;
	private int mIconRes = -1;
	private boolean mCancelable = true;
	private ThemeStyle mStyle = ThemeStyle.MATERIAL_LIGHT;

	public int getTitleRes() {
		return mTitleRes;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public int getMessageRes() {
		return mMessageRes;
	}

	public int getIconRes() {
		return mIconRes;
	}

	public boolean getCancelable() {
		return mCancelable;
	}

	public ThemeStyle getStyle() {
		return mStyle;
	}
}
