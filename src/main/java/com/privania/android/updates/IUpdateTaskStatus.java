package com.privania.android.updates;

import com.privania.android.updates.task.Task;

/**
 * Update Task Status interface. In case you need to monitor your tasks
 * statuses, just implement this interface and override
 * {@link #onUpdateTaskStatusChange(Task, Status)}.
 * 
 * 
 */
public interface IUpdateTaskStatus {
    
    /**
     * The status possible values.
     * <dl>
     * <dt><code>{@link #UNKNOWN}</code></dt>
     * <dd>The status is not defined</dd>
     * <dt><code>{@link #SYNC}</code></dt>
     * <dd>The task is syncing with the API</dd>
     * <dt><code>{@link #UPDATE}</code></dt>
     * <dd>The task is updating some entities</dd>
     * <dt><code>{@link #RELOAD}</code></dt>
     * <dd>The task is reloading the previous actions on app's resume</dd>
     * <dt><code>{@link #READY}</code></dt>
     * <dd>The task is ready (finished and got data back successfully)</dd>
     * <dt><code>{@link #CANCELED}</code></dt>
     * <dd>The task has been canceled</dd>
     * <dt><code>{@link #ERROR}</code></dt>
     * <dd>There has been an error while the task was running</dd>
     * </dl>
     * 
     * 
     */
    public static enum Status {
        /** The status is not defined. */
        UNKNOWN, 
        /** The task is syncing with the API. */
        SYNC, 
        /** The task is updating some entities. */
        UPDATE, 
        /** The task is reloading the previous actions on app's resume. */
        RELOAD, 
        /** The task is ready (finished and got data back successfully). */
        READY, 
        /** The task has been canceled. */
        CANCELED, 
        /** There has been an error while the task was running. */
        ERROR;
    };

    /**
     * Override this method to implement the task status change when you
     * started your task to sync in background.
     * 
     * @param task
     *            the task
     * @param status
     *            the new status
     * @see Task#setStatus(Status)
     */
    void onUpdateTaskStatusChange(Task task, Status status);
}
