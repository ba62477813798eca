/*
 * Runs a queue of background sync tasks one after another. onStartCommand creates a Task for each
 * non-zero integer extra, in a fixed order, and appends it to mTasks, then starts the next task.
 * Each task reports back through onUpdateTaskStatusChange; READY or ERROR destroys it and starts
 * the following one, and an empty queue stops the service. onDestroy cancels the running task,
 * destroys pending ones, clears the static running flag and releases the shared wake lock. It also
 * switches the events activity's refresh progress on at creation and off at destruction.
 */
package com.privania.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.privania.android.Application;
import com.privania.android.ui.EventsBaseByDateActivity;
import com.privania.android.updates.IUpdateTaskStatus;
import com.privania.android.updates.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Update service for Finished Events, Upcoming events, Users team updates.
 */
public class PrivaniaUpdateService extends Service
								 implements IUpdateTaskStatus {
	
	// service is running
	private static Boolean mServiceRunning = false;
	
	/**
	 * Pending tasks in run order; startNextTask always takes the front element.
	 */
	private final List<Task> mTasks = new ArrayList<Task>();
	// currend task
	private Task currentTask;
	// refresh events activity
	private boolean mRefreshingActivity = false;
	// wake lock
	private static PowerManager.WakeLock sWakeLock;

	
	@Override
	public void onUpdateTaskStatusChange(Task task, Status status) 
	{
		// Other statuses are ignored; both a finished and a failed task advance the queue, so one
		// failure does not stop the remaining tasks.
		if(status == Status.READY
		   || status == Status.ERROR)
		{
			// destroy current task
			if(currentTask != null)
			{
			    currentTask.destroy();
			    // remove current task
			    currentTask = null;
			}
			
			// When nothing remains, this call stops the service.
			startNextTask();
		}
	}
	
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// make sure there is only one instance
		if(!setRunning(true))
		{	
			stopSelf();
		}
		
		// acquire wake lock
		acquireWakeLock(this);
		
		// get events activity
		EventsBaseByDateActivity eventsActivity = Application.getUserEventsActivity();
		// The activity's progress display is taken over only if it is not already refreshing;
		// mRefreshingActivity records this so onDestroy turns it off only when this service turned
		// it on.
		if((eventsActivity != null)
		   && !eventsActivity.isRefreshing())
		{
			mRefreshingActivity = true;
			// update progerss activity
			eventsActivity.updateService(true);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{	
		// force sync timeline
		int sync = intent.getIntExtra("ufte_sync", 0);
		// The order of these checks sets the run order: task types 1, 2, 5, 4, 3, 6, 7. For
		// example, the intent from ScheduleHelper.getUpdateIntent queues 1, 2, 5, 4 (with option
		// 2), 3 and 7.
		if(sync != 0)
		{	
			// timeline task
			Task task = Task.createTask(1, this);
			
			// set sync finished timeline ... timestamp
			task.setOptions(sync);
			// add task
			mTasks.add(task);
		}
		
		// force sync finished events
		sync = intent.getIntExtra("ufe_sync", 0);
		if(sync != 0)
		{
			// finished event task
			Task task = Task.createTask(2, this);
			
			// set sync finished events
			task.setOptions(sync);
			// add task
			mTasks.add(task);
		}
		
		// update followed teams
		sync = intent.getIntExtra("uft_sync", 0);
		if(sync != 0)
		{
			// user task
			Task task = Task.createTask(5, this);
			
			// set sync events
			task.setOptions(sync);
			// add task
			mTasks.add(task);
		}
		
		// update events
		sync = intent.getIntExtra("ue_filter", 0);
		if(sync != 0)
		{	
			// events task
			Task task = Task.createTask(4, this);
			// update events
			task.setOptions(sync);
			// add task
			mTasks.add(task);
		}
		
		// update users timeline events
		sync = intent.getIntExtra("ue_update", 0);
		if(sync != 0)
		{	
			// user task
			Task task = Task.createTask(3, this);
			
			// set user events
			task.setOptions(sync);
			// add task
			mTasks.add(task);
		}
		
		// clean cache task
		sync = intent.getIntExtra("ue_clean_cache", 0);
		if(sync != 0)
		{	
			// clean cache
			Task task = Task.createTask(6, this);
			// set clean cache
			task.setOptions(sync);
			// add task
			mTasks.add(task);
		}
		
		// track install
		sync = intent.getIntExtra("ut_install", 0);
		if(sync != 0)
		{	
			// track install
			Task task = Task.createTask(7, this);
			// set track install
			task.setOptions(sync);
			// add task
			mTasks.add(task);
		}
		
		// start next tasks
		startNextTask();
		
		// START_REDELIVER_INTENT asks the system to restart the service with the same intent if it
		// is killed before it stops.
		return START_REDELIVER_INTENT;	
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// cancel current task
		if(currentTask != null)
		{
			// The running task is cancelled, then destroyed and dropped, before the pending ones
			// are cleared.
			currentTask.cancel();
			currentTask.destroy();
			currentTask = null;
		}
		
		
		// destroy pending updates
		synchronized (mTasks) 
		{
			// Tasks that never started are destroyed without being executed.
			while(!mTasks.isEmpty())
			{
				Task task = mTasks.remove(0);
				task.destroy();
			}
		}
		
		// get events activity
		EventsBaseByDateActivity eventsActivity = Application.getUserEventsActivity();
		// Only undo the progress state that this service switched on in onCreate.
		if((eventsActivity != null)
		   && mRefreshingActivity)
		{
			mRefreshingActivity = false;
			// update progress activity
			eventsActivity.updateService(false);
		}
		
		// active flag
		setRunning(false);
		
		// release wake lock
		releaseWakeLock();
	}
	
	private final void startNextTask()
	{
		// A task is already running; its completion starts the next one.
		if(currentTask != null)
		{
			return;
		}
		
		// The emptiness check happens outside the lock; removal and execute run inside it.
		if(!mTasks.isEmpty())
		{
			synchronized (mTasks) 
			{
				// current task
				currentTask = mTasks.remove(0);
				// execute tasks
				currentTask.execute();
			}
		}
		else
		{	
			// no more tasks to execute
		    stopSelf();
		}
	}
	
	/*
	 * ! WAKE LOCK HELPER
	 */
	public static final synchronized void acquireWakeLock(Context context)
	{
	    final PowerManager pm = (PowerManager) context.getApplicationContext()
	    	.getSystemService(Context.POWER_SERVICE);

	    // Public and static, so every caller shares one lock; an acquire while it is held does
	    // nothing.
	    if (sWakeLock == null) {
	        sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	                "PrivaniaUpdatService");
	        
	        sWakeLock.acquire();
	    }
	}
	
	/**
	 * Release wake lock
	 */
	public static final synchronized void releaseWakeLock()
	{
	    if (sWakeLock != null)
	    {
	        sWakeLock.release();
	        
	        sWakeLock = null;
	    }
	}
	
	/**
	 * Set service running; returns false if the service is already running
	 */
	public static final boolean setRunning(boolean isRunning)
	{
		synchronized (mServiceRunning) 
		{
			// Same rule as the news service: false only when already running and asked to run
			// again.
			if(mServiceRunning && isRunning)
			{	
				return false;
			}
			else
			{	
				mServiceRunning = isRunning;
				return true;
			}
		}
	}
}
