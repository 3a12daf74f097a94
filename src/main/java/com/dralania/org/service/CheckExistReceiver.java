/*
 * Holds the CheckExistService that created it. On any broadcast it is registered for, it logs the
 * event and stops that service.
 */
package com.dralania.org.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the service's check alarm: the watch is over, so the service stops.
 */
public class CheckExistReceiver extends BroadcastReceiver {

    private static final String TAG = CheckExistReceiver.class.getSimpleName();

    private final CheckExistService mService;

    public CheckExistReceiver(CheckExistService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "check alarm received");
        // The intent is never read, so any matching broadcast ends the service.
        mService.stopSelf();
    }
}
