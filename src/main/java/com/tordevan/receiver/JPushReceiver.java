package com.tordevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.tordevan.base.JPushUtils;

/**
 * Hands JPush broadcasts to JPushUtils: a received custom message becomes a local notification,
 * and a tapped notification opens its target.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            JPushUtils.onNotificationReceiver(context, intent.getExtras());
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            JPushUtils.onNotificationOpen(context, intent.getExtras());
        }
    }
}
