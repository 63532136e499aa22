/*
 * Receives the broadcast that AlarmReminder schedules and shows a short toast; it does not read
 * the intent or its alarm id extra.
 */
package com.tordevan.base.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class OneShotAlarm extends  BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "the alarm is received...", Toast.LENGTH_SHORT).show();
    }
}
