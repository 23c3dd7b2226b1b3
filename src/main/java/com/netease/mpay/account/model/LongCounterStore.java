/*
 * Keeps two separate maps from string keys to long values and persists each one as a JSON object,
 * the first under key "0" and the second under key "1". The getters return 0 for a missing key or
 * a null value, and the putters overwrite any earlier value. copy gives the duplicate its own
 * copies of both maps.
 */
package com.netease.mpay.account.model;

import com.netease.mpay.widget.JsonMapConverter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LongCounterStore extends CopyableRecord {
    private Map<String, Long> longValues = new HashMap<>();
    private Map<String, Long> counterValues = new HashMap<>();

    @Override
    void writeTo(HashMap<String, String> keyed) {
        putJson(keyed, "0", new JSONObject(this.longValues));
        putJson(keyed, "1", new JSONObject(this.counterValues));
    }

    @Override
    void readFrom(HashMap<String, String> keyed, RecordFactory.ReadMode mode) {
        this.longValues = JsonMapConverter.toLongMap(getJson(keyed, "0", new JSONObject()));
        this.counterValues = JsonMapConverter.toLongMap(getJson(keyed, "1", new JSONObject()));
    }

    @Override
    public CopyableRecord copy() {
        // New maps with the same entries are made, so later puts on the copy or the original do
        // not show up in the other.
        LongCounterStore store = (LongCounterStore) super.cloneRecord();
        if (store != null) {
            if (this.longValues != null) {
                store.longValues = new HashMap<>(this.longValues);
            }
            if (this.counterValues != null) {
                store.counterValues = new HashMap<>(this.counterValues);
            }
        }
        return store;
    }

    public long getLongValue(String key) {
        // containsKey guards the lookup, and getValueOrDefault still turns a stored null into 0.
        return this.longValues.containsKey(key) ? getValueOrDefault(this.longValues, key) : 0;
    }

    /**
     * Replaces the stored value; nothing is summed, so counting means reading, adding and putting
     * back.
     */
    public void putLongValue(String key, long value) {
        this.longValues.put(key, value);
    }

    public long getCounterValue(String key) {
        return this.counterValues.containsKey(key) ? getValueOrDefault(this.counterValues, key) : 0;
    }

    /**
     * Like putLongValue, this replaces the earlier value for the key.
     */
    public void putCounterValue(String key, long value) {
        this.counterValues.put(key, value);
    }

    private long getValueOrDefault(Map<String, Long> map, String key) {
        Long value = map.get(key);
        return value != null ? value : 0;
    }
}
