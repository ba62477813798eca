/*
 * Declares callbacks for a Message's stage changes, named by Status, and for exceptions raised
 * while handling it.
 */
package com.privania.android.gcm;

public interface IMessageStatusListener {
		enum Status {
			STARTED,
			DONE,
			OLD_DATA_LOADING,
			OLD_DATA_LOADED,
			CHECKING_UPDATES,
			NEW_DATA_UPDATING,
			NEW_DATA_UPDATED,
			UPDATING_NOTIFICATION,
			SEND_NOTIFICATION
		}
	    void onMessageStatusChange(Message message, Status status);
	    void onMessageHandlerException(Message message, Exception e);
	}
