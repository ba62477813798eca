/*
 * Callbacks through which a Task reports success or a TaskException failure.
 */
package com.privania.android.utils.task;

public interface TaskListener {

	void onTaskComplete(Task task);

	void onTaskFailed(TaskException e, Task task);
}
