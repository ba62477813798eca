package com.privania.android.util;

/**
 * Loading state of a list fed by a database loader and a web call, as status bits:
 * 1 started, 2 database loaded, 4 web call running, 8 web call finished, 16 database reload due
 * (the web call changed it), 32 rows to show.
 */
public class LoadingHelper {

	private int mStatus;

	public void setStatus(int status) {
		mStatus |= status;
	}

	public boolean hasStatus(int status) {
		return (mStatus & status) == status;
	}

	public void clearStatus(int status) {
		mStatus &= ~status;
	}

	public void resetStatus() {
		mStatus = 0;
	}

	public void setDatabaseFinished(boolean hasData) {
		clearStatus(16);
		setStatus(hasData ? 2 | 32 : 2);
	}

	public void setWebFinished(boolean databaseModified) {
		clearStatus(4);
		setStatus(databaseModified ? 8 | 16 : 8);
	}

	public boolean isWebStarted() {
		return (mStatus & 12) != 0;
	}

	/** The action bar shows progress while the web call runs. */
	public boolean isActionBarLoading() {
		return hasStatus(4);
	}

	/** The list shows progress until it has rows, or both sources have answered with none. */
	public boolean isListViewLoading() {
		return !hasStatus(32) && (!hasStatus(2) || !hasStatus(8) || hasStatus(16));
	}
}
