/*
 * Keeps one process-wide LruCache of arbitrary objects behind the ICache interface, created lazily
 * on the first getInstance call and shared by every caller. Writes go through put, reads through
 * get or contains, and once capacity is reached the least recently used entries are evicted first.
 */
package com.briririo.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.vise.log.ViseLog;

/**
 * 说明：内存缓存
 */

public class MemoryCache implements ICache {
    private static MemoryCache                           instance;
    private LruCache<String, Object>                     cache;

    private MemoryCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // LruCache counts each entry as 1 unless sizeOf is overridden, so this caps the number of
        // entries, not bytes: a 256 MB heap gives 33554432 entries.
        int cacheSize = maxMemory / 8;
        cache = new LruCache<>(cacheSize);
    }

    /**
     * 单例方式获取对象
     */
    public static MemoryCache getInstance() {
        if (instance == null) {
            synchronized (MemoryCache.class) {
                // Checked again under the lock so that two threads which both saw null still
                // create only one instance.
                if (instance == null) {
                    instance = new MemoryCache();
                }
            }
        }
        return instance;
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    @Override
    public boolean contains(String key) {
        return cache.get(key) != null;
    }

    @Override
    public synchronized void put(String key, Object value) {
        // A null or empty key is ignored without any error.
        if (TextUtils.isEmpty(key))
            return;
        Object object = cache.get(key);
        if (object != null) {
            cache.remove(key);
        }
        cache.put(key, value);
    }

    @Override
    public void remove(String key) {
        Object object = cache.get(key);
        if (object != null) {
            cache.remove(key);
        }
    }

    @Override
    public Object get(String key) {
        return cache.get(key);
    }

    public synchronized <T> T get(String key, Class<T> clazz) {
        try {
            return (T) cache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            ViseLog.e(e);
        }
        return null;
    }
}
