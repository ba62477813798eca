/*
 * An API failure that keeps the message and the user-friendly flag handled by PrivaniaException,
 * with an optional cause.
 */
package com.privania.android.api;

import com.privania.android.PrivaniaException;

public class ApiException extends PrivaniaException {

	private static final long serialVersionUID = 5604205941880743398L;

	public ApiException(String detailMessage, boolean userFriendly, Throwable throwable) {
		super(detailMessage, userFriendly, throwable);
	}

	public ApiException(String detailMessage, boolean userFriendly) {
		super(detailMessage, userFriendly);
	}
}
