/*
 * Gives storage paths: the external storage root while it is mounted, and a folder for the app's
 * own files that falls back to internal storage.
 */
package com.dralania.org.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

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

    /**
     * Folder for the app's own downloads: its external files folder, else its internal one.
     */
    public static String getSaveDirector(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files folder is used instead and the result is never null.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
