/* Stand-in for the obfuscated Volley toolbox.ImageLoader: the real ImageLoader, so NetworkImageView can use it. */
package com.android.volley.toolbox;

public class n extends ImageLoader {

	public n(com.android.volley.s queue, s cache) {
		super(queue, cache);
	}
}
