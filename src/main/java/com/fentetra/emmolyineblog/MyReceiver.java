/*
 * Starts AlarmService with an explicit intent, built from the application context, each time any
 * broadcast it is registered for arrives.
 */
package com.fentetra.emmolyineblog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       Intent alarmIntent = new Intent(context.getApplicationContext(),
                AlarmService.class);
        context.startService(alarmIntent);
    }
}
