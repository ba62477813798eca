/* Stand-in for the obfuscated Volley VolleyError: a real VolleyError. */
package com.android.volley;

public class ab extends VolleyError {

	public ab(Throwable cause) {
		super(cause);
	}
}
