/*
 * Returns a new, empty raw HashMap on every call; nothing is cached or shared.
 */
package com.privania.android.utils;

import java.util.HashMap;

public class MapFactory {

	public static HashMap newHashMap() {
		return new HashMap();
	}
}
