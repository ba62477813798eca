package com.privania.android.updates.task;

import com.privania.android.updates.IUpdateTaskStatus;

/**
 * The base class for update tasks. Define the operations and the options for
 * your task in subclasses.
 * 
 * 
 */
public abstract class Task {
    
    /** Task run fires options. No options pre-defined. */
    public static final int FLAG_NONE = 0x0;

    /**
     * Task run fires option. Force to run the task a usual, most of tasks are
     * set to run (resume) each time the application comes to resume.
     */
    public static final int FLAG_RUN_ALWAYS = 0x1;

    /**
     * Task run fires option. Run the task only if it reports itself as
     * runnable.
     * 
     * @see #isRunnable()
     */
    public static final int FLAG_RUN_FILTERED = 0x2;
    
    /** Task run fires option. Load from web. */
    public static final int FLAG_LOAD_FROM_WEB = 0x4; 

    /** Task id: follow team sync. */
    public static final int TASK_USER_FOLLOW_TEAM_SYNC_ID = 0x1;

    /** Task id: follow team sync. */
    public static final String TASK_USER_FOLLOW_TEAM_SYNC = "ufte_sync";

    /** Task id: follow event sync. */
    public static final int TASK_USER_FOLLOW_EVENT_SYNC_ID = 0x2;

    /** Task id: follow event sync. */
    public static final String TASK_USER_FOLLOW_EVENT_SYNC = "ufe_sync";

    /** Task id: user events update. */
    public static final int TASK_USER_EVENTS_UPDATE_ID = 0x3;

    /** Task id: user events update. */
    public static final String TASK_USER_EVENTS_UPDATE = "ue_update";

    /** Task id: user events filter. */
    public static final int TASK_USER_EVENTS_FILTER_ID = 0x4;

    /** Task id: user events filter. */
    public static final String TASK_USER_EVENTS_FILTER = "ue_filter";
    
    /** Task id: follow tournament sync. */
    public static final int TASK_USER_FOLLOW_TOURNAMENT_SYNC_ID = 0x5;

    /** Task id: follow tournament sync. */
    public static final String TASK_USER_FOLLOW_TOURNAMENT_SYNC = "uft_sync";
    
    /** Task id: user cache cleaning. */
    public static final int TASK_USER_CLEAN_CACHE_ID = 0x6;
    
    /** Task id: user cache cleaning. */
    public static final String TASK_USER_CLEAN_CACHE = "ue_clean_cache";
    
    /** Task id: track installations. */
    public static final int TASK_USER_TRACK_INSTALL_ID = 0x7;
    
    /** Task id: track installations. */
    public static final String TASK_USER_TRACK_INSTALL = "ut_install";
    
    
    /** The current task listener. */
    protected IUpdateTaskStatus mListener;

    /** The current fired options for the task. */
    private int mOptions = Task.FLAG_NONE;

    /** The status for this task. */
    private IUpdateTaskStatus.Status mStatus = IUpdateTaskStatus.Status.UNKNOWN;

    /**
     * Create an update task for the implementer of the
     * {@link IUpdateTaskStatus} interface. Make sure to override the status
     * change method when you implement the interface or you will not have any
     * status for this task.
     * 
     * @param callback
     *            the status listener
     * 
     * @see IUpdateTaskStatus#onUpdateTaskStatusChange(Task, com.privania.android.updates.IUpdateTaskStatus.Status)
     */
    public Task(IUpdateTaskStatus callback) {
        // The listener is called on every status change without a null check, so callback must be
        // non-null.
        this.mListener = callback;

        // default filter is set
        clearFilter();
    }
    
    /**
     * Executes the task. This method does not finish the action; the result
     * is reported through the status listener.
     */
    public final void execute() {
        // run filtered is set in the flags
        if (hasOption(FLAG_RUN_FILTERED)) {
            // checks if the task can be run
            if (isRunnable()) {
                // With FLAG_RUN_FILTERED the task starts only if isRunnable() agrees; otherwise it
                // reports READY at once so callers waiting for completion are not left hanging.
                start();
            }
            // the task cannot run so it is set ready
            else {
                setStatus(IUpdateTaskStatus.Status.READY);
            }
        }
        // if run filtered is not set, the task is started anyway
        else {
            // Without FLAG_RUN_FILTERED the runnable check is skipped entirely.
            start();
        }
    }

    /**
     * Whether this task can run (ready to sync). This method is invoked only if
     * the task is launched when {@link Task#FLAG_RUN_FILTERED} is passed as an
     * option. Override this method when you define your task to return the
     * runnable status.
     * 
     * @return false by default
     */
    protected boolean isRunnable() {
        // The default is false, so a filtered task that does not override this never starts.
        return false;
    }
    
    /**
     * Starts the task, reserved for the implementer of the task.
     */
    protected abstract void start();

    /**
     * Resets the filter. Called from the constructor.
     */
    protected abstract void clearFilter();

    /**
     * Cancels this task.
     */
    public void cancel() {
        setStatus(IUpdateTaskStatus.Status.CANCELED);
    }

    /**
     * Destroys this task (can be used to stop any queries). No-op by default.
     */
    public void destroy() {
    }

    /**
     * Shortcut to set this task current status and notify the listener.
     * 
     * @param nextStatus
     *            the next status for this task
     */
    protected final void setStatus(IUpdateTaskStatus.Status nextStatus) {
        // The listener is notified only on a real change; repeating the current status is silent,
        // so a task already READY cannot signal READY again.
        if (!nextStatus.equals(this.mStatus)) {
            this.mStatus = nextStatus;
            mListener.onUpdateTaskStatusChange(this, this.mStatus);
        }
    }

    /**
     * Sets the options fired when running the task.
     * 
     * @param flags
     *            the options fired (FLAG_<code>NONE</code>,
     *            FLAG_<code>RUN_ALWAYS</code>, FLAG_
     *            <code>RUN_FILTERED</code>, FLAG_<code>LOAD_FROM_WEB</code>)
     */
    public final void setOptions(int flags) {
        // Replaces all flags; combine them with bitwise OR, e.g. FLAG_RUN_FILTERED |
        // FLAG_LOAD_FROM_WEB = 0x6.
        this.mOptions = flags;
    }

    /**
     * Whether this option is enabled on this task.
     * 
     * @param option
     *            the option flag
     * @return whether all bits of the option are set
     */
    public final boolean hasOption(int option) {
        // All bits of the argument must be set, so hasOption(FLAG_NONE) is always true.
        return (this.mOptions & option) == option;
    }

    /**
     * Returns the current options for the task.
     * 
     * @return the options
     */
    public final int getOptions() {
        return this.mOptions;
    }

    /**
     * Creates a task given the task id.
     * 
     * @param task
     *            the task id
     * @param callback
     *            the callback
     * @return the desired task or null if the id supplied is unknown
     * 
     * @see #TASK_USER_FOLLOW_TEAM_SYNC_ID
     * @see #TASK_USER_FOLLOW_EVENT_SYNC_ID
     * 
     */
    public static final Task createTask(int task, IUpdateTaskStatus callback) {
        // Returns null for unknown ids; callers must check before calling execute.
        Task t = null;
        switch (task) {
            case Task.TASK_USER_FOLLOW_TEAM_SYNC_ID:
                t = new TaskUserFollowTeamSync(callback);
                break;
            case Task.TASK_USER_FOLLOW_EVENT_SYNC_ID:
                t = new TaskUserFollowEventSync(callback);
                break;
            case Task.TASK_USER_EVENTS_UPDATE_ID:
                t = new TaskUserEventsUpdate(callback);
                break;
            case Task.TASK_USER_EVENTS_FILTER_ID:
                t = new TaskUserEventsFilter(callback);
                break;
            case Task.TASK_USER_FOLLOW_TOURNAMENT_SYNC_ID:
                t = new TaskUserFollowTournamentSync(callback);
                break;
            case Task.TASK_USER_CLEAN_CACHE_ID:
                t = new TaskCacheCleaner(callback);
                break;
            case Task.TASK_USER_TRACK_INSTALL_ID:
                t = new TaskTrackInstalls(callback);
                break;
            default:
                t = null;
                break;
        }

        return t;
    }
}
