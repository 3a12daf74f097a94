/*
 * Collects listeners in one process-wide instance and, when a permission answer arrives, hands it
 * to every listener that was waiting and then forgets them, so each listener hears one answer
 * only. The list is guarded by the instance's lock.
 */
package com.dralania.common.app.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the answer of a {@link RequestPermissionActivity} to the listeners that wait for it.
 */
public class PermissionDispatcher {

    public interface OnPermissionResultListener {
        void onResult(String[] permissions, int[] grantResults);
    }

    private static PermissionDispatcher sInstance;

    private final List<OnPermissionResultListener> mListeners = new ArrayList<>();

    public static synchronized PermissionDispatcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PermissionDispatcher();
        }
        return sInstance;
    }

    public synchronized void addListener(OnPermissionResultListener listener) {
        mListeners.add(listener);
    }

    /**
     * The waiting listeners are copied and cleared under the lock and called outside it, so a
     * listener may add itself again for the next answer without being called twice now; the
     * request code is not looked at.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<OnPermissionResultListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (OnPermissionResultListener listener : listeners) {
            listener.onResult(permissions, grantResults);
        }
    }
}
