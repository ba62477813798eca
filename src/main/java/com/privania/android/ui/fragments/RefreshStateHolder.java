/*
 * Holds four refresh flags and notifies one optional StateListener when they change. loaded
 * mirrors the last "finished" argument passed to update. finished latches true when pending goes
 * from true to false, or on reset, and only clearFlags or attachListener clear it. attachListener
 * resets every flag without notifying.
 */
package com.privania.android.ui.fragments;

public class RefreshStateHolder {

	private boolean active = false;
	private boolean pending = false;
	private boolean finished = false;
	private boolean loaded = false;
	private StateListener listener;

	public RefreshStateHolder(StateListener listener) {
		this.listener = listener;
	}

	public void update (boolean finished, boolean active, boolean pending) {
		this.loaded = finished;
		this.active = active;
		// Example: after pending was true, update(x, y, false) sets finished.
		if (this.pending && !pending) {
			this.finished = true;
		}
		this.pending = pending;
		notifyListener();
	}

	public void update (boolean finished, boolean active) {
		this.loaded = finished;
		this.active = active;
		// This overload leaves pending and finished untouched.
		notifyListener();
	}

	public void setActive (boolean active) {
		if (this.active != active) {
			this.active = active;
			notifyListener();
		}
	}

	public void setPending (boolean pending) {
		if (this.pending != pending) {
			if (this.pending && !pending) {
				this.finished = true;
			}
			this.pending = pending;
			notifyListener();
		}
	}

	public void reset (boolean active) {
		finished = true;
		pending = false;
		this.active = active;
		// Notifies only when the reset ends in an inactive state.
		if (!active) {
			notifyListener();
		}
	}

	public void clearFlags() {
		// Clears the flags without notifying the listener.
		this.finished = false;
		this.pending = false;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isBusy () {
		return pending || active;
	}

	public void attachListener (StateListener listener) {
		active = false;
		pending = false;
		loaded = false;
		finished = false;
		if (this.listener == null || !this.listener.equals(listener)) {
			this.listener = listener;
		}
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onStateChanged();
		}
	}

	public void detachListener () {
		listener = null;
	}

}
