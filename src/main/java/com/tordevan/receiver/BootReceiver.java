/*
 * A broadcast receiver that logs each broadcast it receives and re-runs JPush data initialisation
 * with the receiving context.
 */
package com.tordevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevan.base.Debuger;
import com.tordevan.base.JPushUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Debuger.printfLog("[BootReceiver]");
        JPushUtils.initJPushData(context);
    }
}
