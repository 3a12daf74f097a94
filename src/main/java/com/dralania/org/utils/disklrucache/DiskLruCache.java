/*
 * Recency is tracked only through file modification times: get and commit touch the value files,
 * and trimming sorts every file in the folder by that time. There is no journal, so open only
 * checks its arguments and the folder, and files left from earlier runs are used as they are. get,
 * edit, remove and trimming all lock on the cache object, so they never overlap.
 */
package com.dralania.org.utils.disklrucache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A size-bounded file cache in one folder: entry {@code key} keeps its values in the files
 * {@code key.0 .. key.(valueCount-1)}. An editor writes the value files in place; commit makes
 * the entry the most recently used and drops the least recently used entries past maxSize, abort
 * deletes what the editor wrote.
 */
public final class DiskLruCache {

    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // A zero or negative maxSize or valueCount is rejected before the disk is touched.
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize <= 0 or valueCount <= 0");
        }
        // An existing folder is used as it is. If mkdirs cannot create a missing folder, opening
        // fails with IOException.
        if (directory == null || (!directory.isDirectory() && !directory.mkdirs())) {
            throw new IOException("cannot create cache directory " + directory);
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    public synchronized Snapshot get(String key) {
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = valueFile(key, i);
            // An entry counts as present only when all valueCount files exist. With valueCount 2,
            // for example, key.0 alone is a miss and get returns null.
            if (!files[i].exists()) {
                return null;
            }
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            // Touching the files marks the entry as recently used, so trimToSize deletes it after
            // older ones.
            f.setLastModified(now);
        }
        return new Snapshot(files);
    }

    public synchronized Editor edit(String key) {
        // Each call returns a new editor, which writes straight into the entry's value files.
        return new Editor(key);
    }

    public synchronized boolean remove(String key) {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            File f = valueFile(key, i);
            if (f.exists()) {
                // The |= keeps true once any file has been deleted, so the result tells whether
                // anything was removed.
                removed |= f.delete();
            }
        }
        return removed;
    }

    public File getDirectory() {
        return directory;
    }

    private File valueFile(String key, int index) {
        // The key is used in the file name as it is, so it must be a valid file name; MD5 hex
        // names meet this.
        return new File(directory, key + "." + index);
    }

    private synchronized void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        // The total is the sum of every file in the folder, including files this cache did not
        // write.
        for (File f : files) {
            size += f.length();
        }
        if (size <= maxSize) {
            return;
        }
        // Sorted with the oldest modification time first, so the least recently used files are
        // deleted first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes single files, not whole entries, until the total fits. Example: maxSize 100 with
        // files of 60, 50 and 30 from oldest gives 140 > 100; deleting the 60 leaves 80, and the
        // loop stops.
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                // Only a successful delete lowers the total, and a file that cannot be deleted is
                // passed over.
                size -= len;
            }
        }
    }

    /**
     * The files of an entry found by get, indexed 0 to valueCount-1.
     */
    public final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        public File getFile(int index) {
            return files[index];
        }
    }

    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        /**
         * The file that holds value {@code index} of this entry once the edit is committed.
         */
        public File getDirtyFile(int index) {
            return valueFile(key, index);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // FileOutputStream truncates an existing value file, so the old value is gone as soon
            // as the stream opens.
            return new FileOutputStream(getDirtyFile(index));
        }

        public void commit() {
            long now = System.currentTimeMillis();
            for (int i = 0; i < valueCount; i++) {
                File f = valueFile(key, i);
                // Value files the editor never wrote are skipped, so a partly written entry stays
                // a miss for get.
                if (f.exists()) {
                    f.setLastModified(now);
                }
            }
            // Trimming runs after every commit, so the folder drops back under maxSize at once;
            // the files just committed are newest and go last.
            trimToSize();
        }

        public void abort() {
            // Deletes every value file of the key, including a value committed earlier.
            remove(key);
        }
    }
}
