/* Stand-in for ActionBarSherlock's Menu: a view onto the framework menu the activity or fragment is given. */
package com.actionbarsherlock.view;

/**
 * A class wrapping the framework menu, unlike ActionBarSherlock, whose Menu is an interface.
 */
public class Menu {

	public static final int NONE = android.view.Menu.NONE;

	final android.view.Menu mMenu;

	Menu(android.view.Menu menu) {
		mMenu = menu;
	}

	public static Menu wrap(android.view.Menu menu) {
		return new Menu(menu);
	}

	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return MenuItem.wrap(mMenu.add(groupId, itemId, order, titleRes));
	}

	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		return MenuItem.wrap(mMenu.add(groupId, itemId, order, title));
	}

	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return new SubMenu(mMenu.addSubMenu(groupId, itemId, order, titleRes));
	}

	public MenuItem findItem(int id) {
		android.view.MenuItem item = mMenu.findItem(id);
		return item == null ? null : MenuItem.wrap(item);
	}
}
