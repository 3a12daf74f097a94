/*
 * Holds the CheckExistService it was made with and returns that same object to whoever holds the
 * binder.
 */
package com.dralania.org.service;

import android.os.Binder;

/**
 * Hands a bound client the running service.
 */
public class CheckExistBinder extends Binder {

    private final CheckExistService mService;

    public CheckExistBinder(CheckExistService service) {
        mService = service;
    }

    public CheckExistService getService() {
        return mService;
    }
}
