/*
 * Byte helpers for the local stores. copyRange wraps System.arraycopy, and encrypt and decrypt run
 * CipherUtil2 with the key StoreKey keeps under the store name, so the same name must be used both
 * ways.
 */
package com.netease.mpay.data;

import android.content.Context;

import com.netease.mpay.data.local.StoreKey;
import com.netease.mpay.widget.CipherUtil2;

/**
 * Byte helpers of the local stores: range copy, and the encryption of a store's records with the
 * store's own key.
 */
public class ByteUtils {
    /** Copies src[from, to) into dest at destPos. */
    public static void copyRange(byte[] src, int from, int to, byte[] dest, int destPos) {
        // Copies to - from bytes; with from 2 and to 5, three bytes land at
        // dest[destPos..destPos+2].
        System.arraycopy(src, from, dest, destPos, to - from);
    }

    public static byte[] encrypt(byte[] data, Context context, String storeName) {
        // getKey makes and saves a key on first use, so encryption never waits for one to exist.
        return CipherUtil2.encrypt(data, new StoreKey(context, storeName).getKey());
    }

    public static byte[] decrypt(byte[] data, Context context, String storeName) {
        return CipherUtil2.decrypt(data, new StoreKey(context, storeName).getKey());
    }
}
