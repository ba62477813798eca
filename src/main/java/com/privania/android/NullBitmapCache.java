package com.privania.android;

import android.graphics.Bitmap;

import com.android.volley.toolbox.s;

final class NullBitmapCache implements s {
	@Override
	public void a(String url, Bitmap bitmap) {
		// Do not store anything in memory.
	}

	@Override
	public Bitmap a(String url) {
		// Do not return anything from memory.
		return null;
	}
}
