/*
 * Insertion-ordered map that drops its oldest entry once size exceeds max; with max 3, a fourth
 * new key evicts the first.
 */
package com.netease.ntunisdk.modules.applicationlifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

public class LimitSizeMap<K,V> extends LinkedHashMap<K,V>
{
    private int QUEUE_MAX_SIZE = 20;
    public LimitSizeMap(int max) {
        super(max+1, 1);
        QUEUE_MAX_SIZE = max;
    }
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
         return size() > QUEUE_MAX_SIZE;
    }
}
