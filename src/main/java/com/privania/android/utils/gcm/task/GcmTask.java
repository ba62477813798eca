/*
 * Base class for push-message tasks, plus the factory that turns a received push intent into the
 * task that handles it. fromIntent first checks the message type, then maps the cmd extra to a
 * numeric command id and that id to a concrete task. Send errors, deleted messages, unknown types,
 * unknown commands and intents without extras all become LogTask instances carrying a message.
 * Subclasses override execute, and prepare requires an intent to be set before the task runs.
 */
package com.privania.android.utils.gcm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.task.LogTask;
import com.privania.android.utils.task.Task;
import com.privania.android.utils.task.TaskException;
import com.privania.android.utils.task.TaskListener;

public abstract class GcmTask extends Task {

    public static Task fromIntent(Context context, TaskListener listener, Intent intent) {
        Task task;
        Bundle extras = intent.getExtras();
        // Null or empty extras skip the type check and produce a LogTask.
        if (extras != null && !extras.isEmpty()) {
            String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    String msg = "GCM hibaüzi! " + extras.toString();
                    task = new LogTask(context, listener, msg);
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    msg = "Törölt GCM üzenet! " + extras.toString();
                    task = new LogTask(context, listener, msg);
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    AppUtils.logBundle("PrivaniaTask", extras);
                    // A missing cmd defaults to log, which the table does not contain, so it ends
                    // as an unknown-command LogTask.
                    String gcmCode = extras.getString("cmd", "log");
                    // The string is mapped first to an id and then the id to a task, so a new
                    // command needs a matching number in both switches. For example, event maps to
                    // 2, and 2 creates GcmEventTask.
                    int commandId;
                    switch (gcmCode) {
                        case "event":
                            commandId = 2;
                            break;
                        case "news":
                            commandId = 3;
                            break;
                        case "cmd_cc":
                            commandId = 1;
                            break;
                        case "cmd_sync_to":
                            commandId = 4;
                            break;
                        case "cmd_sync_te":
                            commandId = 5;
                            break;
                        case "cmd_sync_e":
                            commandId = 6;
                            break;
                        case "cmd_sp":
                            commandId = 0;
                            break;
                        default:
                            commandId = -1;
                            break;
                    }
                    // Any id without a case, in practice -1, falls to default and logs the
                    // original cmd string.
                    switch (commandId) {
                        case 0:
                            task = new SharedPrefTask(context, listener);
                            break;
                        case 1:
                            task = new GcmCcTask(context, listener);
                            break;
                        case 2:
                            task = new GcmEventTask(context, listener);
                            break;
                        case 3:
                            task = new NewsUpdateTask(context, listener);
                            break;
                        case 4:
                            task = new SyncTournamentTask(context, listener);
                            break;
                        case 5:
                            task = new SyncTeamTask(context, listener);
                            break;
                        case 6:
                            task = new SyncEventTask(context, listener);
                            break;
                        default:
                            msg = "Ismeretlen GCM parancs! " + gcmCode;
                            task = new LogTask(context, listener, msg);
                            break;
                    }
                    break;
                default:
                    msg = "Ismeretlen GoogleCloudMessaging messageType! " + messageType;
                    task = new LogTask(context, listener, msg);
                    break;
            }
        } else {
            task = new LogTask(context, listener, "Nincs a kapott intent-ben GCM információ!?");
        }

        return task;
    }

    public GcmTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    /**
     * Empty default; each subclass supplies its own work here.
     */
    @Override
    protected void execute() {
    }

    @Override
    protected void prepare() throws TaskException {
        // The base preparation runs first; a missing intent then throws TaskException, so a task
        // built by fromIntent must be given its intent before it runs.
        super.prepare();
        if (getIntent() == null) {
            String msg = "GCM taskot csak a megfelelő Intent beállítás után lehet futtatni!" +
                    " setWakefulIntent() hívás kötelező!";
            throw new TaskException(this, msg, null);
        }
    }
}
