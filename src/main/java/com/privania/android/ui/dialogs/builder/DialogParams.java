/*
 * Holds the settings that DialogBuilder fills in and exposes them through getters. When shown, it
 * hands itself to a new ButtonDialogFragment.
 */
package com.privania.android.ui.dialogs.builder;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.text.method.MovementMethod;
import android.util.SparseIntArray;

import java.util.LinkedHashMap;

import com.privania.android.ui.dialogs.fragment.ButtonDialogFragment;
import com.privania.android.ui.dialogs.hook.DialogHook;

public class DialogParams {
	
	CharSequence title;
	CharSequence message;
	int iconRes = -1;
	int selectedIndex = -1;
	private int flags = 0;
	private MovementMethod movementMethod = null;
	private boolean showProgress = true;
	boolean dismissable;
	boolean cancelable = true;
	boolean touchOutside = false;
	/**
	 * The light material style applies unless setStyle changes it.
	 */
	ThemeStyle style = ThemeStyle.MATERIAL_LIGHT;
	/**
	 * Keyed by DialogInterface button constant in insertion order; setting the same button again
	 * replaces its entry but keeps its first position.
	 */
	final LinkedHashMap buttons = new LinkedHashMap();
	private final SparseIntArray buttonValues = new SparseIntArray();
	private DialogInterface.OnCancelListener onCancelListener;
	private DialogInterface.OnDismissListener onDismissListener;
	private DialogInterface.OnShowListener onShowListener;
	DialogHook itemListener;
	private ButtonDialogFragment fragment;
	
	/**
	 * Constructor.
	 */
	DialogParams() {
	
	}
	
	public CharSequence getTitle() {
		return this.title;
	}
	
	public CharSequence getMessage() {
		return this.message;
	}
	
	public MovementMethod getMovementMethod() {
		return this.movementMethod;
	}
	
	public int getFlags() {
		return this.flags;
	}
	
	public boolean isCancelable() {
		return this.cancelable;
	}
	
	public boolean isTouchOutside() {
		return this.touchOutside;
	}
	
	public ThemeStyle getStyle() {
		return this.style;
	}
	
	/**
	 * Counts the entries in buttons; DialogBuilder.build adds a default Ok button when this is 0
	 * and no item listener is set.
	 */
	public int getButtonCount() {
		return this.buttons.size();
	}
	
	/**
	 * SparseIntArray returns 0 for an index that has no stored value.
	 */
	public int getButtonValue(int index) {
		return this.buttonValues.get(index);
	}
	
	@SuppressWarnings("rawtypes")
	public LinkedHashMap getButtons() {
		return this.buttons;
	}
	
	public DialogInterface.OnCancelListener getOnCancelListener() {
		return this.onCancelListener;
	}
	
	public DialogInterface.OnDismissListener getOnDismissListener() {
		return this.onDismissListener;
	}
	
	public DialogInterface.OnShowListener getOnShowListener() {
		return this.onShowListener;
	}
	
	public DialogHook getItemListener() {
		return this.itemListener;
	}
	
	private ButtonDialogFragment createFragment() {
		ButtonDialogFragment fragment = ButtonDialogFragment.newInstance();
		fragment.setConfig(this);
		return fragment;
	}
	
	/**
	 * Each call creates a fresh fragment configured with this object and replaces the stored
	 * reference.
	 */
	public void show(FragmentManager fragmentManager, String tag) {
		this.fragment = createFragment();
		this.fragment.show(fragmentManager, tag);
	}

}
