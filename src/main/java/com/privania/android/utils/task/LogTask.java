/*
 * Fallback task that only logs a warning naming its given type, or the "type" extra (-1 when
 * absent), and then always reports success.
 */
package com.privania.android.utils.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class LogTask extends Task {

	private String taskType = "";

	
	public LogTask(Context context, TaskListener listener) {
		super(context, listener);
	}

	
	public LogTask(Context context, TaskListener listener, String type) {
		super(context, listener);
		this.taskType = type;
	}

	
	@Override
	protected void execute() {
		if (!TextUtils.isEmpty(taskType)) {
			Log.w("PrivaniaTask", taskType);
		} else {
			Log.w("PrivaniaTask", "Ismeretlen task típus! " + getIntExtra("type", -1));
		}
		notifySuccess();
	}
}
