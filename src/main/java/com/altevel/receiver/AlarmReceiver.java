/*
 * Keeps a repeating background check alive. SetAlarm stores an AlarmManager and a broadcast
 * PendingIntent aimed at this receiver in static fields, then schedules the first exact wakeup.
 * Each delivery runs onReceive, which holds a partial wake lock while sendPost starts a
 * StatusInternetAsyncTask and schedules the same PendingIntent again. The chain continues only
 * while the static alarmRun flag is true. SetAlarm must have run earlier in the same process so
 * that am and pi are set.
 */
package com.altevel.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import com.altevel.asyncTask.StatusInternetAsyncTask;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String ONE_TIME = "onetime";

    /**
     * Static because the system builds a new receiver instance for each broadcast, so the state
     * set by SetAlarm must outlive the instance that set it.
     */
    private static AlarmManager am;
    private static PendingIntent pi;
    private static boolean alarmRun = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU on while sendPost schedules work; it is released as
        // soon as sendPost returns.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        //Acquire the lock
        wl.acquire();

        sendPost();

        //Release the lock
        wl.release();

    }

    private void sendPost() {
        if (alarmRun) {
            System.err.println("-----Alarm: " + new Date());
            new StatusInternetAsyncTask(null).execute();
            // Before API 23 setExact is used; from 23 on, setExactAndAllowWhileIdle lets the alarm
            // fire during Doze. Either way the next run is 1000 * 60 * 2 = 120000 ms of elapsed
            // realtime away.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 2, pi);
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 2, pi);
            }
        }
    }

    public void SetAlarm(Context context) {
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra(ONE_TIME, Boolean.FALSE);//Tell the AlarmReceiver receiver this is not a one time thing.
        pi = PendingIntent.getBroadcast(context, 0, i, 0);

        // The first run is 60000 ms away before API 23 and 120000 ms away from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 1, pi);
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 2, pi);
        }
    }

    public boolean isAlarmRun() {
        return alarmRun;
    }

    public void setAlarmRun(boolean alarmRun) {
        AlarmReceiver.alarmRun = alarmRun;
    }
}
