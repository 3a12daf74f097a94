/*
 * Picks a cache folder path and makes sure a folder exists at a path.
 */
package com.baijiahulian.pay.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The app's external cache dir when external storage is mounted, else its internal cache dir.
     */
    public static String tryGetGoodDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage reports mounted, and then the
        // internal cache dir is used.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static File createDirIfNotExists(String path) {
        File dir = new File(path);
        // Parent folders are created too; an existing path is returned as it is.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
