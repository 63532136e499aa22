// Stand-in for cchannel's StoredTask: an OfflineTask kept in SQLite (serialized) across restarts.
package com.alibaba.cchannel.kernel.task;

import java.io.Serializable;

public abstract class StoredTask implements OfflineTask, Serializable {
    private transient long mId;

    /** The row id given by the task store. */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }
}
