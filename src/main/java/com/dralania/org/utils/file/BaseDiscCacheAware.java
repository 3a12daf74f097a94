/*
 * Holds the cache directory and filename generator that the disk caches share; the constructor
 * rejects null arguments and creates the directory, and subclasses supply reading, writing and
 * lookup over it.
 */
package com.dralania.org.utils.file;

import java.io.File;

public abstract class BaseDiscCacheAware implements IDiscCacheAware {
    protected String              mCacheDir;
    protected FilenameGenerator   mFilenameGenerator;

    public BaseDiscCacheAware(String cacheDir, FilenameGenerator filenameGenertor) {
        if (cacheDir == null || filenameGenertor == null) {
            throw new NullPointerException();
        }
        mCacheDir = cacheDir;
        mFilenameGenerator = filenameGenertor;
        File dir = new File(mCacheDir);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public void clear() {
        File file = new File(mCacheDir);
        if (file != null) {
            // listFiles returns null when the directory is missing, and the next check turns that
            // into a no-op; only direct children are deleted.
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    public File getDir(){
        File dir = new File(mCacheDir);
        // Recreates the directory if it has been removed since construction.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public abstract byte[] readAsBytes(String name);

    public abstract String readAsStr(String name);

}
