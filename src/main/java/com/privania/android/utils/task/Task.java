/*
 * Base for background jobs that report to a TaskListener. run calls prepare and then execute, and
 * any exception from them goes to handleError. Subclasses finish later by calling notifySuccess or
 * handleError, often from network or database callbacks. Extras, an intent and an integer state
 * are held for subclasses and callers, and create maps a type code to a concrete task.
 */
package com.privania.android.utils.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privania.android.utils.gcm.task.GcmTask;

public abstract class Task {

	private final Context context;
	private final TaskListener listener;
	private Intent intent;
	private Bundle extras;

	private int state = 0;

	
	public Task(Context ctx, TaskListener listener) {
		this.context = ctx;
		this.listener = listener;
	}

	
	public final void run() {
		try {
			prepare();
			execute();
		} catch (Exception ex) {
			handleError(ex);
		}	
	}
	
	
	protected abstract void execute();
	
	
	protected void notifySuccess() {
		if (listener != null) {
			this.listener.onTaskComplete(this);
		}
	}

	
	/**
	 * Errors that are not TaskExceptions are wrapped with a generic message and this task. With no
	 * listener, both outcomes are dropped silently.
	 */
	protected void handleError(Exception ex) {
		if (listener != null){
			if (ex instanceof TaskException) {
				listener.onTaskFailed((TaskException) ex, this);
			} else {
				listener.onTaskFailed(new TaskException(this, "Hiba a feladat végrehajtása közben!", ex), this);
			}
		}
	}
	
	
	protected void prepare() throws TaskException {
	}
	

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setIntent(Intent it) {
		this.intent = it;
	}

	public Intent getIntent() {
		return intent;
	}

	
	/**
	 * Returns def when setExtras was never called.
	 */
	protected int getIntExtra(String key, int def) {
		if (extras != null) {
			return extras.getInt(key, def);
		} else {
			return def;
		}
	}
	

	protected String getStringExtra(String key, String def) {
		if (extras != null) {
			return extras.getString(key, def);
		} else {
			return def;
		}
	}

	
	protected Context getContext() {
		return context;
	}
	
	
	public static Task create(Context context, int type, TaskListener listener) {
		return create(context, type, listener, null);
	}
	
	
	/**
	 * Unknown codes, including 0 and 1, fall back to a LogTask built without a type. Only code 4
	 * uses the intent, which is null when the shorter overload is called.
	 */
	public static Task create(Context context, int type, TaskListener listener, Intent intent) {
		Task task;
		switch (type) {
		case 2:
			task = new TournamentSyncTask(context, listener);
			break;
		case 3:
			task = new TeamSyncTask(context, listener);
			break;
		case 4:
			task = GcmTask.fromIntent(context, listener, intent);
			break;
		case 5:
			task = new EventDownloadTask(context, listener);
			break;
		case 6:
			task = new SettingsSyncTask(context, listener);
			break;
		case 7:
			task = new EventSyncTask(context, listener);
			break;
		default:
			task = new LogTask(context, listener);
		}
		return task;
	}

}
