package com.privania.android.ui.activities;

/**
 * A screen that can hold back its fragments' option menus (BaseFragment asks before inflating).
 */
public interface OptionsActivity {

	boolean isMenuSuppressed();
}
