package com.privania.android;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

final class NullBitmapCache implements ImageLoader.ImageCache {
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Do not store anything in memory.
	}

	@Override
	public Bitmap getBitmap(String url) {
		// Do not return anything from memory.
		return null;
	}
}
