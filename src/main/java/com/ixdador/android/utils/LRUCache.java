package com.ixdador.android.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map holding at most maxSize entries; adding one more drops the least recently used.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public LRUCache(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
