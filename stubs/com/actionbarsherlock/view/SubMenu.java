/* Stand-in for ActionBarSherlock's SubMenu: a view onto the framework sub-menu. */
package com.actionbarsherlock.view;

public class SubMenu extends Menu {

	SubMenu(android.view.SubMenu menu) {
		super(menu);
	}

	public MenuItem getItem() {
		return MenuItem.wrap(((android.view.SubMenu) mMenu).getItem());
	}
}
