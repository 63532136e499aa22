// Stand-in for cchannel's OfflineTask: work queued until the push channel can run it.
package com.alibaba.cchannel.kernel.task;

import com.alibaba.cpush.client.PushCallback;

public interface OfflineTask {
    void execute(PushCallback callback) throws Exception;
}
