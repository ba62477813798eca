/*
 * Handles the cc push command by deleting the rows under the cache content URI, with no selection,
 * through an asynchronous DbQuery; the task reports success from the result callback.
 */
package com.privania.android.utils.gcm.task;

import android.content.Context;

import com.privania.android.Privania;
import com.privania.android.database.tables.CacheContract;
import com.privania.android.db.DbQuery;
import com.privania.android.db.DbResultListener;
import com.privania.android.utils.task.TaskListener;

public class GcmCcTask extends GcmTask implements DbResultListener {

    public GcmCcTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    @Override
    protected void execute() {
        loadData();
    }

    @Override
    public void onResult(int token, Object cookie, int result) {
        // Any delete result, including zero rows, ends the task as successful.
        notifySuccess();
    }

    private void loadData() {
        new DbQuery(Privania.getContext(), this).delete(0, null, CacheContract.getCacheUri(),
                null, null);
    }

}
