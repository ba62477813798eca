package com.privania.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.privania.android.services.TasksService;

/**
 * Receives the push messages and hands each to TasksService as a GCM task (type 4), holding a wake
 * lock until the task has ended.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Intent service = new Intent(intent).setClass(context, TasksService.class).putExtra("type", 4);
		startWakefulService(context, service);
	}
}
