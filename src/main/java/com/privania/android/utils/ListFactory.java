/*
 * Returns a new, empty raw ArrayList on every call; nothing is cached or shared.
 */
package com.privania.android.utils;

import java.util.ArrayList;

public class ListFactory {
	
	 public static ArrayList newArrayList() {
		return new ArrayList();
	}

}
