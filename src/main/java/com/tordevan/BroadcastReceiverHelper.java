/*
 * Holds at most one broadcast receiver, registered on the application context for a single action,
 * and sends broadcasts by action name. addReceiver registers a receiver only when none is held,
 * and it returns the one held. removeReceiver unregisters and clears that receiver, after which
 * addReceiver can register a new one.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tordevan.base.GlobalInfo;

public class BroadcastReceiverHelper {

    /**
     * While a receiver is held, both arguments are ignored and the existing receiver is returned.
     */
    public BroadcastReceiver addReceiver(BroadcastReceiver receiver, String actionName) {
        if (mReceiver == null) {

            mReceiver = receiver;
            IntentFilter filter = new IntentFilter();
            filter.addAction(actionName);
            GlobalInfo.getInstance().getApplicationContext().registerReceiver(mReceiver, filter);
        }
        return mReceiver;
    }

    public void removeReceiver() {
        if (mReceiver != null) {
            GlobalInfo.getInstance().getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public BroadcastReceiver getReceiver() {
        return mReceiver;
    }

    /**
     * Static, so it needs no instance. The intent carries only the action and is sent through the
     * given context.
     */
    public static void notifyReceiver(Context context, String actionName) {
        Intent intent = new Intent();
        intent.setAction(actionName);
        context.sendBroadcast(intent);
    }

    private BroadcastReceiver mReceiver = null;
    private class SampleOfReceiver extends BroadcastReceiver {
        public static final String ACTION_NAME = "ACTION_NAME_SAMPLE";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Returns at once for any action other than ACTION_NAME.
            if (!action.equals(SampleOfReceiver.ACTION_NAME)) {
                return;
            }
        }
    }
}
