/*
 * Each intent this service handles schedules a repeating alarm that wakes the device and starts
 * the Notify service 15 seconds after now, then every 30 seconds, measured from elapsed time since
 * boot.
 */
package com.fentetra.emmolyineblog;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmService extends IntentService {

    Intent notifyIntent;

    public AlarmService() {
        super("AlarmService");


    }

    @Override
    protected void onHandleIntent(Intent intent) {


        this.notifyIntent = new Intent(this, Notify.class);
        // Request code 0 and the same target intent give the same PendingIntent each time, so
        // AlarmManager replaces the previous alarm instead of adding another.
        PendingIntent pend = PendingIntent.getService(this, 0, notifyIntent, 0);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.setRepeating(
               AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 15000,
                30000,
                pend
        );




    }
}
