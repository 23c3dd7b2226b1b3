/*
 * Subclasses supply create. parse fills that fresh record through its read chain from UTF-8 JSON.
 * load first Base64-decodes the text and decrypts it with the store's context and name, then
 * passes the bytes to parse. Both methods fall back the same way, so newOne lets the caller choose
 * between an empty record and null.
 */
package com.netease.mpay.account.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.Logger2;
import com.netease.mpay.data.ByteUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Makes the empty record a store reads into. parse reads a record from its JSON bytes; load from
 * the Base64 text of its encrypted bytes as a store's preferences keep it. newOne gives an empty
 * record where there is nothing to read; otherwise nothing yields null.
 */
public abstract class RecordFactory<T extends KeyedRecord> {
    /** Where a record is read from: the store's context and name. */
    public static class ReadMode {
        public final Context context;
        public final String storeName;

        public ReadMode(Context context, String storeName) {
            this.context = context;
            this.storeName = storeName;
        }
    }

    public abstract T create(ReadMode readMode);

    public T parse(byte[] data, ReadMode readMode, boolean newOne) {
        // Null or empty data goes straight to the fallback. A JSON or read error is logged and
        // also falls back, so a corrupt entry yields a fresh record when newOne is set.
        if (data != null && data.length > 0) {
            try {
                T record = create(readMode);
                if (record != null) {
                    record.fromMap(KeyedRecord.mapOf(new JSONObject(new String(data, StandardCharsets.UTF_8))), readMode);
                    return record;
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        return newOne ? create(readMode) : null;
    }

    public T load(Context context, String storeName, String encoded, ReadMode readMode, boolean newOne) {
        byte[] data = null;
        // A Base64 error is logged and leaves data null, which parse turns into the fallback; only
        // IllegalArgumentException is caught here.
        if (!TextUtils.isEmpty(encoded)) {
            try {
                data = ByteUtils.decrypt(Base64.decode(encoded, Base64.NO_WRAP), context, storeName);
            } catch (IllegalArgumentException e) {
                Logger2.logException(e);
            }
        }
        return parse(data, readMode, newOne);
    }
}
