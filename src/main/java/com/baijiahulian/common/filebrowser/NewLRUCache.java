/*
 * Size-bounded cache that evicts the least recently accessed entry once it holds more than
 * cacheSize entries. Values are held through SoftReference, so the garbage collector may clear
 * them under memory pressure. get then returns null even though the key is still present. put, and
 * the map lookup in get, synchronize on the cache object.
 */
package com.baijiahulian.common.filebrowser;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewLRUCache<K,V> {

    private int numberOfElements = 0;
    private int cacheSize;
    private LinkedHashMap<K,SoftReference<V>> cache;

    /**
     * 默认缓存大小为100
     */
    public NewLRUCache()
    {
        this(100);
    }

    /**
     * @param size 缓存大小，小于1时使用1000
     */
    public NewLRUCache(int size)
    {
        // Sizes below 1 fall back to 1000. The initial map capacity is three quarters of the size,
        // so 100 gives 75.
        cacheSize = (size<1)?1000:size;
        int capacity = (int)(cacheSize*0.75);
        // The true flag orders entries by access, so get moves a key to the newest end and
        // eviction removes the least recently used one.
        cache = new LinkedHashMap<K,SoftReference<V>>( capacity, 0.75f, true )
        {
            protected boolean removeEldestEntry(Map.Entry<K,SoftReference<V>> eldest)
            {
                // Checked after each insert; with cacheSize 100, the 101st distinct key evicts the
                // least recently used entry.
                return size() > cacheSize;
            }
        };
    }

    /**
     * 缓存大小
     * @return 容量大小
     */
    public final int getSize()
    {
        return cacheSize;
    }

    /**
     * 当前使用大小
     * @return 已经使用的对象数量大小
     */
    public final int getCurrentUsage()
    {
        return numberOfElements;
    }

    /**
     * 添加对象
     * @param key 对象的访问Key
     * @param entry 对象
     */
    public void put( K key, V entry )
    {
        if( key !=null && entry !=null )
        {
            synchronized(this){
                cache.put( key, new SoftReference<V>(entry) );
                numberOfElements++;

            }
        }
    }

    /**
     * 获取对象
     * @param key
     * @return 取得的对象或者null
     */
    public V get( K key )
    {
        V value = null;

        if( key != null )
        {
            SoftReference<V> softRef;

            synchronized(this)
            {
                softRef = cache.get( key );

                if( softRef == null )
                {
                    cache.remove(key);
                    --numberOfElements;
                    return null;
                }
            }
            // Read outside the lock; null here means the garbage collector has cleared the value.
            value = softRef.get();
        }

        return value;
    }
}
