/* Stand-in for the obfuscated Volley Response.Listener: a(Object) receives what Volley delivers to onResponse. */
package com.android.volley;

public interface w extends Response.Listener<Object> {

	void a(Object response);

	@Override
	default void onResponse(Object response) {
		a(response);
	}
}
