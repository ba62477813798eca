/*
 * Exception that also records the Task which failed, with an optional cause.
 */
package com.privania.android.utils.task;

public class TaskException extends Exception {

	final Task task;

	public TaskException(Task t, String msg, Throwable throwable) {
		super(msg, throwable);
		this.task = t;
	}	

}
