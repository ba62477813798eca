package com.privania.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.privania.android.utils.task.Task;
import com.privania.android.utils.task.TaskException;
import com.privania.android.utils.task.TaskListener;

/**
 * Runs the task named by the int extra "type" (see Task.create) on a worker thread, one after
 * another; the task's own database and network callbacks report its end later. The intent and its
 * extras are handed to the task; a push intent (type 4) keeps the wake lock of the receiver that
 * started it until its task ends. A task counts once, at its first report (state 1). The service
 * stops when the last running task has reported.
 */
public class TasksService extends Service implements TaskListener {

	private HandlerThread mThread;
	private Handler mHandler;
	private int mRunning;
	private int mLastStartId;

	@Override
	public void onCreate() {
		super.onCreate();
		mThread = new HandlerThread("TasksService");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			mRunning++;
			mLastStartId = startId;
		}
		final Intent it = intent != null ? intent : new Intent();
		final Task task = Task.create(this, it.getIntExtra("type", -1), this, it);
		task.setIntent(it);
		task.setExtras(it.getExtras());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				task.run();
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskComplete(Task task) {
		finished(task);
	}

	@Override
	public void onTaskFailed(TaskException e, Task task) {
		Log.w("TasksService", e.getMessage(), e.getCause());
		finished(task);
	}

	private void finished(Task task) {
		if (task.getState() == 1) {
			return;
		}
		task.setState(1);
		WakefulBroadcastReceiver.completeWakefulIntent(task.getIntent());
		synchronized (this) {
			if (--mRunning <= 0) {
				stopSelf(mLastStartId);
			}
		}
	}

	@Override
	public void onDestroy() {
		mThread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
