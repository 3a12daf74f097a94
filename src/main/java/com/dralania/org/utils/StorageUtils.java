package com.dralania.org.utils;

import android.os.Environment;

public class StorageUtils {

    /**
     * Root of the external storage, or null when no card is mounted.
     */
    public static String getCachePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }
}
