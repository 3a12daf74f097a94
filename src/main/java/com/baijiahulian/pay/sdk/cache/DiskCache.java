/*
 * Maps each key to a file named by a hash of the key, whose first line is the expiry time in
 * milliseconds (0 for none) and whose rest is the value. init must run first: it stores the folder
 * and size limit in static fields, and until then put returns false, getString returns null and
 * delete does nothing. Every put rewrites the whole entry and then trims the folder, and getString
 * drops an entry it finds expired. The public methods are synchronized on the class, so calls from
 * several threads run one at a time.
 */
package com.baijiahulian.pay.sdk.cache;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The pay SDK's small disk cache: one file per key under the folder given to init, holding the
 * time the entry expires and its text. Entries of another app version are dropped at init, and
 * the oldest entries go when the folder grows past its size limit.
 */
public class DiskCache {

    private static final String TAG = DiskCache.class.getSimpleName();
    private static final String VERSION_FILE = "version";

    private static File sDir;
    private static long sMaxSize;

    /**
     * A stored version that differs from appVersion, or no version at all as on first use, empties
     * the folder, version file included, before the new version is written. Always returns true.
     */
    public static synchronized boolean init(File dir, int appVersion, long maxSize) {
        sDir = dir;
        sMaxSize = maxSize;
        dir.mkdirs();
        File version = new File(dir, VERSION_FILE);
        String stored = read(version);
        if (!String.valueOf(appVersion).equals(stored)) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            write(version, String.valueOf(appVersion));
        }
        return true;
    }

    /**
     * @param expire how long the entry lives, in milliseconds; 0 or less keeps it until deleted
     */
    public static synchronized boolean put(String key, String value, long expire) {
        if (sDir == null || value == null) {
            return false;
        }
        // Example: expire 60000 put at time T stores T+60000; a getString after that time deletes
        // the file and returns null.
        long expireAt = expire > 0 ? System.currentTimeMillis() + expire : 0;
        // Only the first newline separates the expiry from the value, so a value may itself hold
        // newlines.
        boolean ok = write(fileOf(key), expireAt + "\n" + value);
        trim();
        return ok;
    }

    /**
     * The text kept under key, or null when there is none or it has expired.
     */
    public static synchronized String getString(String key) {
        if (sDir == null) {
            return null;
        }
        File file = fileOf(key);
        String content = read(file);
        if (content == null) {
            return null;
        }
        int split = content.indexOf('\n');
        long expireAt = Long.parseLong(content.substring(0, split));
        if (expireAt > 0 && expireAt < System.currentTimeMillis()) {
            file.delete();
            return null;
        }
        return content.substring(split + 1);
    }

    public static synchronized void delete(String key) {
        if (sDir != null) {
            fileOf(key).delete();
        }
    }

    private static void trim() {
        File[] files = sDir.listFiles();
        if (files == null || sMaxSize <= 0) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        // Sorted oldest first by modification time; since put rewrites the file, an updated entry
        // counts as new.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        // Example with a limit of 100 and files of 40, 50 and 30 bytes from oldest to newest: size
        // 120, deleting the 40 leaves 80 and the loop stops. The version file is never deleted
        // here, though its length counts toward the size.
        for (int i = 0; i < files.length && size > sMaxSize; i++) {
            if (!VERSION_FILE.equals(files[i].getName())) {
                size -= files[i].length();
                files[i].delete();
            }
        }
    }

    private static File fileOf(String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The name is the MD5 digest of the key's UTF-8 bytes in hex; BigInteger drops leading
            // zeros, which still gives the same name for the same key.
            return new File(sDir, new BigInteger(1, md5.digest(key.getBytes("UTF-8"))).toString(16));
        } catch (Exception e) {
            // If the digest can't be made, the key's hashCode names the file, so two keys with the
            // same hash share one entry.
            return new File(sDir, String.valueOf(key.hashCode()));
        }
    }

    private static String read(File file) {
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(bytes, 0, off, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "read cache error, e:" + e.getLocalizedMessage());
            return null;
        } finally {
            close(in);
        }
    }

    private static boolean write(File file, String content) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write cache error, e:" + e.getLocalizedMessage());
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
