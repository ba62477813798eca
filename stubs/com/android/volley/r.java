/* Stand-in for the obfuscated Volley Request.Priority: the real priorities the code names. */
package com.android.volley;

public final class r {

	public static final Request.Priority HIGH = Request.Priority.HIGH;

	private r() {
	}
}
