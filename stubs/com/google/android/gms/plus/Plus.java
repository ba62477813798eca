/* Stand-in for Google Play Services' Plus (not rebuilt): the API and scope tokens passed to GoogleApiClient.Builder. */
package com.google.android.gms.plus;

public final class Plus {

	public static final Object API = new Object();
	public static final Object SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";

	private Plus() {
	}
}
