/*
 * Queues offline tasks and hands them to a background Handler to run. Tasks that are StoredTask
 * instances are persisted through the SQLite task store, and all others stay in an in-memory list
 * guarded by lock. OfflineTaskRunnable, in the same package, reads lock, tasks and taskStore
 * directly so it can remove a task once that task has executed.
 */
package com.alibaba.cchannel.kernel.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.cchannel.kernel.persistence.PersistenceManager;
import com.alibaba.cchannel.kernel.persistence.sqlite.DBOpenHelper;
import com.alibaba.cchannel.kernel.persistence.sqlite.SqliteTaskStore;
import com.alibaba.cchannel.utils.DirectoryUtils;
import com.alibaba.cpush.client.PushCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class OfflineTaskManager {

    /**
     * Guards the in-memory list and the store's save and delete calls; OfflineTaskRunnable uses
     * the same lock.
     */
    Object lock = new Object();
    List<OfflineTask> tasks = new ArrayList<OfflineTask>();
    SqliteTaskStore taskStore;
    private PersistenceManager persistenceManager;
    private final Context context;

    // 初始化存储任务的通道
    public OfflineTaskManager(Context context) {
        this.context = context;
        // The database file sits at <storage dir>/database/cpush_data.db.
        String dbPath = DirectoryUtils.getStorageDir(this.context).getAbsolutePath() + File.separator + "database"
            + File.separator + "cpush_data.db";
        this.taskStore = new SqliteTaskStore(new DBOpenHelper(context, dbPath));
        persistenceManager = new PersistenceManager(context);
        Log.i("CCP", "init sqlite db success");
    }

    /**
     * Returns this so calls can be chained, e.g. manager.add(a).add(b).
     */
    public final OfflineTaskManager add(OfflineTask task) {
        Log.i("CCP", "OfflineTaskManager: add task ...");
        synchronized (this.lock) {
            if (task instanceof StoredTask) {
                StoredTask storedTask = (StoredTask) task;
                this.taskStore.save(storedTask);
            } else {
                this.tasks.add(task);
            }
        }
        return this;
    }

    public final PersistenceManager getPersistenceManager() {
        return persistenceManager;
    }

    /**
     * 每次任务不一定全部执行完，任务会无限累积，等着继续执行。
     */
    public final void dispatch(PushCallback callback, Handler backgroundHandler) {
        List<OfflineTask> allTasks;
        synchronized (this.lock) {
            // The list is copied under the lock so that posting runs without holding it; the store
            // is read after the lock is released.
            allTasks = new ArrayList<OfflineTask>(this.tasks);
        }
        List<StoredTask> dbTasks = this.taskStore.loadAll();
        if (dbTasks != null && dbTasks.size() > 0) {
            allTasks.addAll(dbTasks);
        }

        for (OfflineTask task : allTasks) {
            backgroundHandler.post(new OfflineTaskRunnable(this, task, callback));
        }
    }
}
