/*
 * Service that, on creation, registers its own receiver for the CHECK_SERVICE broadcast and sets a
 * one-time wakeup alarm that sends that broadcast ten minutes later. onDestroy cancels the alarm
 * and unregisters the receiver. The service is sticky, and clients bind through its binder.
 */
package com.dralania.org.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class CheckExistService extends Service {
    static final String logTag = CheckExistService.class.getSimpleName();

    AlarmManager alarmManager;
    PendingIntent alarmIntent;
    protected BroadcastReceiver checkReceiver = new CheckExistReceiver(this);
    private final IBinder binder = new CheckExistBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(checkReceiver, new IntentFilter("com.dralania.org.CHECK_SERVICE"));

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 100 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, which
        // is what the cancel call in onDestroy matches against.
        alarmIntent = PendingIntent.getBroadcast(this, 100, new Intent("com.dralania.org.CHECK_SERVICE"), PendingIntent.FLAG_UPDATE_CURRENT);
        // 10分钟后触发检查
        long delay = 600000L;
        long triggerAtTime = SystemClock.elapsedRealtime() + delay;
        // From KitKat on, plain set may be deferred and batched, so setExact keeps the ten-minute
        // timing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, alarmIntent);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        alarmManager.cancel(alarmIntent);
        if (checkReceiver != null) {
            unregisterReceiver(checkReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand");
        // START_STICKY has the system recreate the service after killing it, which runs onCreate
        // again and reschedules the alarm.
        return START_STICKY;
    }
}
