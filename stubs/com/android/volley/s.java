/* Stand-in for the obfuscated Volley RequestQueue: the real RequestQueue, with a() = start and a(Request) = add. */
package com.android.volley;

public class s extends RequestQueue {

	public s(Cache cache, Network network) {
		super(cache, network);
	}

	public void a() {
		start();
	}

	public <T> Request<T> a(Request<T> request) {
		return add(request);
	}
}
