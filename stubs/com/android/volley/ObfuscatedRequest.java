/*
 * Stand-in for Volley's Request under the member names of the obfuscated Volley build the app was
 * written against (p, q, s, h, c, i, a). Each hands on to the real Volley 1.0.19 member and each
 * real member hands back to it, so a subclass overriding the obfuscated names is reached by Volley.
 */
package com.android.volley;

import java.util.HashMap;
import java.util.Map;

public abstract class ObfuscatedRequest<T> extends Request<T> {

	public ObfuscatedRequest(int method, String url, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
	}

	/** Body content type. */
	public String p() {
		return super.getBodyContentType();
	}

	/** Body. */
	public byte[] q() throws AuthFailureError {
		return super.getBody();
	}

	/** Priority. */
	public Priority s() {
		return super.getPriority();
	}

	/** Headers, in a map the caller may add to. */
	public Map h() throws AuthFailureError {
		return new HashMap<String, String>(super.getHeaders());
	}

	/** Url. */
	public String c() {
		return getUrl();
	}

	/** Hook run before the headers are read for sending (each attempt). */
	public void i() {
	}

	/** Delivers a parsed response. */
	protected abstract void a(T response);

	/** Parses a network error. */
	protected VolleyError a(VolleyError volleyError) {
		return super.parseNetworkError(volleyError);
	}

	@Override
	public String getBodyContentType() {
		return p();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return q();
	}

	@Override
	public Priority getPriority() {
		return s();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		i();
		return h();
	}

	@Override
	protected void deliverResponse(T response) {
		a(response);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		return a(volleyError);
	}
}
