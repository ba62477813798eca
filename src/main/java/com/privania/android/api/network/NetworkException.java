package com.privania.android.api.network;

import com.privania.android.PrivaniaException;

public class NetworkException extends PrivaniaException {

	/** The ID required for serialization. */
	private static final long serialVersionUID = -6080614418961581108L;

	/**
	 * @param detailMessage
	 * The message details.
	 * @param userFriendly
	 * Whether the message is suitable to be displayed to the user.
	 */
	public NetworkException(String detailMessage, boolean userFriendly) {
		super(detailMessage, userFriendly);
	}

	/**
	 * @param detailMessage
	 * The detailed message where you setup some info, helpful for debugging.
	 * @param userFriendly
	 * Whether the message is suitable to be displayed to the user.
	 * @param errorCode
	 * The error code.
	 */
	public NetworkException(final String detailMessage, final boolean userFriendly, final int errorCode) {
		super(detailMessage, userFriendly);
		// The error code is set after construction, so it is only present when this constructor is
		// used.
		setErrorCode(errorCode);
	}

	/**
	 * @param detailMessage
	 * The detailed message where you setup some info, helpful for debugging.
	 * @param userFriendly
	 * Whether the message is suitable to be displayed to the user.
	 * @param throwable
	 * The reference to the Throwable.
	 */
	public NetworkException(String detailMessage, boolean userFriendly, Throwable throwable) {
		super(detailMessage, userFriendly, throwable);
	}
}
