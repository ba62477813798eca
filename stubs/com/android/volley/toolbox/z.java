/* Stand-in for the obfuscated Volley toolbox.Volley: builds a real request queue (disk cache, basic network); the caller starts it. */
package com.android.volley.toolbox;

import android.content.Context;

import java.io.File;

public final class z {

	private z() {
	}

	public static com.android.volley.s a(Context context) {
		return a(context, new HurlStack());
	}

	public static com.android.volley.s a(Context context, HttpStack stack) {
		File cacheDir = new File(context.getCacheDir(), "volley");
		return new com.android.volley.s(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
	}
}
