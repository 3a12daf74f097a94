package com.baijiahulian.tianxiao.base.cache;

import com.baijiahulian.common.cache.disk.DiskCache;

import java.io.File;
import java.io.InputStream;

public class TXKVCache {
    private static TXKVCache instance;

    private File cacheFile;
    
    private TXKVCache() {
    }

    /**
     * Only the first call creates the instance, so the file passed on later calls is ignored and
     * the first cache file stays in use.
     */
    public static TXKVCache getInstance(File f) {
        if (instance == null) {
            instance = new TXKVCache();
            instance.cacheFile = f;
        }
        return instance;
    }

    public boolean init() {

        // Must run before any other method, since every method here forwards to the static
        // DiskCache, which works on whatever file this call set up.
        return DiskCache.init(cacheFile, 1, 0L);

    }

    public InputStream getInputStream(String key) {
        return DiskCache.getInputStream(key);
    }

    public String getString(String key) {
        return DiskCache.getString(key);
    }

    public boolean contains(String key) {
        return DiskCache.contains(key);
    }

    public boolean put(String key, InputStream stream) {
        return DiskCache.put(key, stream);

    }

    public boolean put(String key, InputStream stream, long age) {
        return DiskCache.put(key, stream, age);

    }

    public boolean put(String key, String value) {

        return DiskCache.put(key, value);
    }
    
    public boolean put(String key, String value, long age) {

        return DiskCache.put(key, value, age);
    }

    public boolean remove(String key) {

        return DiskCache.delete(key);
    }
    
}
