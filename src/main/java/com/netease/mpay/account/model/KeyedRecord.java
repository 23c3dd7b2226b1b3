/*
 * Turns a record into a flat string-to-string map and back, and turns that map into UTF-8 JSON
 * bytes. Writing runs toMap, then writeTo, then writeFields, and reading runs fromMap, then
 * readFrom, then readFields. A subclass overrides whichever link it can reach, and the earlier
 * links still route to it. The typed put and get helpers store every value as text: booleans as
 * "1"/"0", bytes as unwrapped Base64, and nested records as JSON text. getList rebuilds nested
 * records through a RecordFactory and passes the caller's ReadMode down to each one.
 */
package com.netease.mpay.account.model;

import android.text.TextUtils;

import com.netease.mpay.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A record the SDK persists: it writes its fields into a text map (toMap / writeTo) and reads
 * them back (fromMap / readFrom); a subclass gives one of each pair (records of other packages
 * give writeFields / readFields). The map travels as JSON
 * bytes (serialize / toBytes, RecordFactory.parse). Lists of records are kept under one key:
 * KeyKinds.DEFAULT as a JSON array of maps, KeyKinds.INDEXED as a JSON object keyed by index.
 */
public abstract class KeyedRecord {
    /**
     * Layout of a stored list: DEFAULT is a JSON array, and INDEXED is an object whose keys are
     * "0", "1", ... in list order.
     */
    public enum KeyKinds {
        DEFAULT,
        INDEXED
    }

    // ---- the two hook pairs; each default passes on to the other name ----

    void toMap(HashMap<String, String> target) {
        // The default forwards to writeTo, so a subclass that overrides only writeTo, or only
        // writeFields, is still reached; a subclass that overrides this method bypasses both.
        writeTo(target);
    }

    /**
     * The middle link: same-package records such as PermissionStore override it, and the default
     * passes on to writeFields, which writes nothing unless it is overridden.
     */
    void writeTo(HashMap<String, String> target) {
        writeFields(target);
    }

    /** The hook for records outside this package, which cannot override the two pairs above. */
    protected void writeFields(HashMap<String, String> target) {
    }

    /**
     * The read chain mirrors the write chain; readMode may be null, as it is when cloneRecord
     * reads.
     */
    void fromMap(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        readFrom(src, readMode);
    }

    void readFrom(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        readFields(src, readMode);
    }

    protected void readFields(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Each call builds a fresh map filled by the write chain, so callers may change it without
     * affecting the record.
     */
    public HashMap<String, String> toHashMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        toMap(map);
        return map;
    }

    public byte[] toBytes() {
        // Every map value is a JSON string, so numbers and booleans come out quoted, e.g.
        // {"state":"2"}; mapOf reads them back as text with optString.
        return new JSONObject(toHashMap()).toString().getBytes(StandardCharsets.UTF_8);
    }

    public byte[] serialize() {
        return toBytes();
    }

    static HashMap<String, String> mapOf(JSONObject json) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A null json gives an empty map, not null. A nested object or array value comes back as
        // its JSON text.
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    /** A copy read back from this record's map. */
    protected KeyedRecord cloneRecord() {
        // Needs an accessible no-argument constructor. The copy is read with a null ReadMode, and
        // any failure, reflective or during reading, becomes an IllegalStateException.
        try {
            KeyedRecord copy = getClass().getDeclaredConstructor().newInstance();
            copy.fromMap(toHashMap(), null);
            return copy;
        } catch (Exception e) {
            throw new IllegalStateException("no copy of " + getClass().getName(), e);
        }
    }

    // ---- map helpers ----

    protected static void putString(HashMap<String, String> map, String key, String value) {
        // A null value leaves the key absent, so getString later returns null for it.
        if (value != null) {
            map.put(key, value);
        }
    }

    protected static void putBytes(HashMap<String, String> map, String key, byte[] value) {
        if (value != null) {
            // NO_WRAP keeps the text on one line with no trailing newline; getBytes decodes with
            // the same flag.
            map.put(key, android.util.Base64.encodeToString(value, android.util.Base64.NO_WRAP));
        }
    }

    protected static void putInt(HashMap<String, String> map, String key, int value) {
        map.put(key, String.valueOf(value));
    }

    protected static void putLong(HashMap<String, String> map, String key, long value) {
        map.put(key, String.valueOf(value));
    }

    protected static void putBoolean(HashMap<String, String> map, String key, boolean value) {
        // Written as "1"/"0"; optBoolean also accepts "true" in any case, so text in that form
        // still reads as true.
        map.put(key, value ? "1" : "0");
    }

    protected static void putAll(HashMap<String, String> map, Map<String, String> values) {
        // Entries with a null key or a null value are skipped; keys already in the map are
        // overwritten.
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    map.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    protected static void putJson(HashMap<String, String> map, String key, JSONObject value) {
        // Stored as JSON text; getJson parses it back and returns its default when the text is
        // empty or cannot be parsed.
        if (value != null) {
            map.put(key, value.toString());
        }
    }

    protected static void putJsonArray(HashMap<String, String> map, String key, JSONArray value) {
        if (value != null) {
            map.put(key, value.toString());
        }
    }

    /** A copy of the map, or null for null. */
    protected static HashMap<String, String> copyMap(HashMap<String, String> map) {
        return map != null ? new HashMap<String, String>(map) : null;
    }

    /**
     * Each element goes through its own toHashMap, so nested records keep their own write chain.
     * Example: two records give {"0":{...},"1":{...}} under INDEXED and [{...},{...}] under
     * DEFAULT. A JSONException is logged, and the key is then left unwritten.
     */
    protected static void putList(HashMap<String, String> map, String key, List<? extends KeyedRecord> list, KeyKinds kind) {
        if (list == null) {
            return;
        }
        try {
            if (kind == KeyKinds.INDEXED) {
                JSONObject json = new JSONObject();
                for (int i = 0; i < list.size(); i++) {
                    json.put(String.valueOf(i), new JSONObject(list.get(i).toHashMap()));
                }
                map.put(key, json.toString());
            } else {
                org.json.JSONArray array = new org.json.JSONArray();
                for (KeyedRecord r : list) {
                    array.put(new JSONObject(r.toHashMap()));
                }
                map.put(key, array.toString());
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    protected static String getString(HashMap<String, String> map, String key) {
        // Every getter goes through here, so a null map reads as if every key were absent.
        return map != null ? map.get(key) : null;
    }

    protected static byte[] getBytes(HashMap<String, String> map, String key) {
        String v = getString(map, key);
        return v != null ? android.util.Base64.decode(v, android.util.Base64.NO_WRAP) : null;
    }

    protected static String optString(HashMap<String, String> map, String key, String def) {
        String v = getString(map, key);
        return v != null ? v : def;
    }

    protected static boolean getBoolean(HashMap<String, String> map, String key) {
        // An absent key reads as false.
        return optBoolean(map, key, false);
    }

    protected static boolean optBoolean(HashMap<String, String> map, String key, boolean def) {
        String v = getString(map, key);
        if (v == null) {
            return def;
        }
        // Any text other than "1" or "true" (case ignored) reads as false, including "0" and
        // "yes".
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    /**
     * Surrounding spaces are trimmed. Absent text, non-numeric text or a value outside int range
     * gives def. Example: " 7 " reads as 7, while "7.0" gives def.
     */
    protected static int optInt(HashMap<String, String> map, String key, int def) {
        try {
            String v = getString(map, key);
            return v != null ? Integer.parseInt(v.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    protected static long getLong(HashMap<String, String> map, String key) {
        return optLong(map, key, 0L);
    }

    protected static long getLong(HashMap<String, String> map, String key, long def) {
        return optLong(map, key, def);
    }

    /**
     * Same rules as optInt but for long; getLong without a def uses 0.
     */
    protected static long optLong(HashMap<String, String> map, String key, long def) {
        try {
            String v = getString(map, key);
            return v != null ? Long.parseLong(v.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Empty text and a parse failure both give def; nothing is thrown.
     */
    protected static JSONArray optJsonArray(HashMap<String, String> map, String key, JSONArray def) {
        String v = getString(map, key);
        if (TextUtils.isEmpty(v)) {
            return def;
        }
        try {
            return new JSONArray(v);
        } catch (JSONException e) {
            return def;
        }
    }

    protected static JSONObject getJson(HashMap<String, String> map, String key, JSONObject def) {
        String v = getString(map, key);
        if (TextUtils.isEmpty(v)) {
            return def;
        }
        try {
            return new JSONObject(v);
        } catch (JSONException e) {
            return def;
        }
    }

    /**
     * Always returns a list, empty when the key is absent or its text is empty. INDEXED reads "0",
     * "1", ... and stops at the first missing index, so {"0":{...},"2":{...}} yields one item. An
     * element that is not an object is read from an empty map, giving a record with its defaults.
     * On a JSONException the items read so far are kept and the rest are dropped.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends KeyedRecord> ArrayList<T> getList(HashMap<String, String> map, String key, KeyKinds kind,
                                                                  RecordFactory factory, RecordFactory.ReadMode readMode) {
        ArrayList<T> list = new ArrayList<T>();
        String v = getString(map, key);
        if (TextUtils.isEmpty(v)) {
            return list;
        }
        try {
            if (kind == KeyKinds.INDEXED) {
                JSONObject json = new JSONObject(v);
                for (int i = 0; json.has(String.valueOf(i)); i++) {
                    // The cast is unchecked: if factory creates a different type, the
                    // ClassCastException appears only where the caller uses the element.
                    T item = (T) factory.create(readMode);
                    item.fromMap(mapOf(json.optJSONObject(String.valueOf(i))), readMode);
                    list.add(item);
                }
            } else {
                org.json.JSONArray array = new org.json.JSONArray(v);
                for (int i = 0; i < array.length(); i++) {
                    T item = (T) factory.create(readMode);
                    item.fromMap(mapOf(array.optJSONObject(i)), readMode);
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return list;
    }
}
