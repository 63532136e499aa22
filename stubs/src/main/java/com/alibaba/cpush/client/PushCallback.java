// Stand-in for cpush's PushCallback: what an offline task reports to (the code only passes it on).
package com.alibaba.cpush.client;

public interface PushCallback {
}
