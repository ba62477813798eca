/*
 * Callback contract and the lifecycle states reported by ApiLoader.
 */
package com.privania.android.api;

public interface ApiLoaderListener {

	public enum Status {
		UNKNOWN, NEW, LOADING, READY, ERROR
	}

	void onApiLoaderStatusChange(ApiLoader apiLoader, ApiLoaderListener.Status status);
}
