/*
 * Keeps one device id in private shared preferences. The first read creates and stores it, later
 * reads return the stored value, and refreshUUID overwrites it. Both methods are synchronized on
 * the class, so a read cannot race a creation and end up storing two different ids.
 */
package com.netease.epay.brick.shareid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.DigestUtil;

import java.util.UUID;

/**
 * The device id the SDK reports: an id made once per install (or the one the server matched the
 * device to, refreshUUID), as its MD5.
 */
public class DevIdWrap {
    private static final String SP_NAME = "epaysdk_device_id";
    private static final String KEY = "uuid";

    public static synchronized String getUuidMd5V2(Context context) {
        // Without a context there is no id, so callers must handle null.
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY, null);
        if (TextUtils.isEmpty(uuid)) {
            // The stored value is already an MD5 of a random UUID, so later reads return it as it
            // is, with no second hashing.
            uuid = DigestUtil.getMD5(UUID.randomUUID().toString());
            sp.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }

    /** Takes the id the server matched this device to. */
    public static synchronized void refreshUUID(Context context, String uuidMd5) {
        // A null context or an empty id leaves the stored id unchanged.
        if (context == null || TextUtils.isEmpty(uuidMd5)) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY, uuidMd5).apply();
    }
}
