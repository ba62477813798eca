package com.privania.android;

/** An app failure whose message may be shown to the user when it is flagged user friendly. */
public class PrivaniaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final boolean mUserFriendly;
	private int mErrorCode;

	public PrivaniaException(String detailMessage, boolean userFriendly) {
		super(detailMessage);
		mUserFriendly = userFriendly;
	}

	public PrivaniaException(String detailMessage, boolean userFriendly, Throwable throwable) {
		super(detailMessage, throwable);
		mUserFriendly = userFriendly;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean isUserFriendlyMessage() {
		return mUserFriendly;
	}
}
