package com.baijiahulian.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's cache directory on external storage when it is there and writable, else the
     * internal one.
     */
    public static File tryGetGoodDiskCacheDir(Context context) {
        if (isExitsSdcard()) {
            File dir = context.getExternalCacheDir();
            if (dir != null && (dir.exists() || dir.mkdirs()) && dir.canWrite()) {
                return dir;
            }
        }
        return context.getCacheDir();
    }

    public static File createDirIfNotExists(String path) {
        return createDirIfNotExists(new File(path));
    }

    /**
     * The directory, made if needed; null if it cannot be made.
     */
    public static File createDirIfNotExists(File dir) {
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }
}
