/*
 * Runs one offline task with the push callback on the handler thread. Only if execute returns
 * normally does it remove the task from the store or in-memory list it came from; any Throwable is
 * logged and the task stays queued for a later dispatch.
 */
package com.alibaba.cchannel.kernel.task;

import android.util.Log;

import com.alibaba.cpush.client.PushCallback;

final class OfflineTaskRunnable implements Runnable {
    final OfflineTaskManager manager;
    final OfflineTask task;
    final PushCallback callback;

    OfflineTaskRunnable(OfflineTaskManager manager, OfflineTask task, PushCallback callback) {
        this.manager = manager;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            this.task.execute(this.callback);
            // the task is removed only after it ran without throwing
            synchronized (this.manager.lock) {
                // The removal mirrors the StoredTask split in OfflineTaskManager.add.
                if (this.task instanceof StoredTask) {
                    StoredTask storedTask = (StoredTask) this.task;
                    this.manager.taskStore.delete(Long.valueOf(storedTask.getId()));
                } else {
                    this.manager.tasks.remove(this.task);
                }
            }
        } catch (Throwable ex) {
            Log.e("CCP", "ex", ex);
        }
    }
}
