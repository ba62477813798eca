/*
 * Stand-in for the obfuscated Volley Response.ErrorListener: a(ab) receives what Volley delivers to
 * onErrorResponse; an error that is no ab is passed wrapped in one (its cause).
 */
package com.android.volley;

public interface v extends Response.ErrorListener {

	void a(ab error);

	@Override
	default void onErrorResponse(VolleyError error) {
		a(error instanceof ab ? (ab) error : new ab(error));
	}
}
