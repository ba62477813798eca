/*
 * Stand-in for ActionBarSherlock's MenuItem: a view onto a framework menu item. One framework item
 * always gives the same MenuItem, so items kept in fields compare equal to the ones handed back.
 */
package com.actionbarsherlock.view;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class MenuItem {

	public static final int SHOW_AS_ACTION_NEVER = android.view.MenuItem.SHOW_AS_ACTION_NEVER;
	public static final int SHOW_AS_ACTION_IF_ROOM = android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM;
	public static final int SHOW_AS_ACTION_ALWAYS = android.view.MenuItem.SHOW_AS_ACTION_ALWAYS;

	private static final Map<android.view.MenuItem, WeakReference<MenuItem>> sItems = new WeakHashMap<>();

	private final android.view.MenuItem mItem;

	private MenuItem(android.view.MenuItem item) {
		mItem = item;
	}

	public static MenuItem wrap(android.view.MenuItem item) {
		WeakReference<MenuItem> ref = sItems.get(item);
		MenuItem wrapper = ref == null ? null : ref.get();
		if (wrapper == null) {
			wrapper = new MenuItem(item);
			sItems.put(item, new WeakReference<>(wrapper));
		}
		return wrapper;
	}

	public int getItemId() {
		return mItem.getItemId();
	}

	public MenuItem setIcon(int iconRes) {
		mItem.setIcon(iconRes);
		return this;
	}

	public void setShowAsAction(int actionEnum) {
		mItem.setShowAsAction(actionEnum);
	}

	public MenuItem setVisible(boolean visible) {
		mItem.setVisible(visible);
		return this;
	}

	public MenuItem setActionView(android.view.View view) {
		mItem.setActionView(view);
		return this;
	}

	public MenuItem setEnabled(boolean enabled) {
		mItem.setEnabled(enabled);
		return this;
	}
}
