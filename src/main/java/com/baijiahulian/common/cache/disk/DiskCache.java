/*
 * Keeps string values on disk behind one static DiskLruCache that init opens, replacing any
 * earlier one. put, getString and delete all run under the class lock and pass their keys through
 * toKey first. They return false or null instead of throwing when the cache is not open, the key
 * is null or the disk fails. Each entry holds a single value at index 0, since the cache is opened
 * with one value per entry.
 */
package com.baijiahulian.common.cache.disk;

import android.util.Log;

import com.baijiahulian.common.utils.StringUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * A key-value store of strings on disk (least recently used entries go first once it is full).
 * {@link #init} must run first; until then nothing is kept.
 */
public class DiskCache {

    private static final String TAG = DiskCache.class.getSimpleName();

    private static DiskLruCache sCache;

    public static synchronized boolean init(File dir, int appVersion, long maxSize) {
        try {
            // Closing the old cache first means two instances never hold the same directory at
            // once.
            if (sCache != null) {
                sCache.close();
            }
            // A maxSize of zero or less passes Long.MAX_VALUE, so entries are never evicted for
            // size; DiskLruCache also discards the stored entries when appVersion differs from the
            // one they were written with.
            sCache = DiskLruCache.open(dir, appVersion, 1, maxSize > 0 ? maxSize : Long.MAX_VALUE);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot open the disk cache in " + dir + ", e:" + e.getMessage());
            // The old cache is already closed, so it is dropped; every other method then reports
            // nothing stored until init succeeds.
            sCache = null;
            return false;
        }
    }

    public static synchronized boolean put(String key, String value) {
        if (sCache == null || key == null || value == null) {
            return false;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = sCache.edit(toKey(key));
            // DiskLruCache hands out no editor while another edit of the same entry is open, so
            // that case fails at once instead of waiting.
            if (editor == null) {
                return false;
            }
            editor.set(0, value);
            editor.commit();
            // Flushing after commit writes the journal now, so the entry survives if the process
            // ends before the cache is closed.
            sCache.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + key + ", e:" + e.getMessage());
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    /**
     * The string stored under the key, or null.
     */
    public static synchronized String getString(String key) {
        if (sCache == null || key == null) {
            return null;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = sCache.get(toKey(key));
            // The value is read in full before the finally block closes the snapshot.
            return snapshot == null ? null : snapshot.getString(0);
        } catch (IOException e) {
            return null;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    public static synchronized boolean delete(String key) {
        if (sCache == null || key == null) {
            return false;
        }
        try {
            // Also false when nothing was stored under the key.
            return sCache.remove(toKey(key));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keys reach DiskLruCache only through this mapping, so put, getString and delete must all use
     * it to find the same entry.
     */
    private static String toKey(String key) {
        return StringUtils.toMD5(key);
    }
}
