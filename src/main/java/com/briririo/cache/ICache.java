/*
 * Values are plain Objects, so callers cast what get returns.
 */
package com.briririo.cache;

/**
 * Key-value cache kept by MemoryCache and SpCache.
 */
public interface ICache {
    void put(String key, Object value);

    Object get(String key);

    void remove(String key);

    boolean contains(String key);

    void clear();
}
