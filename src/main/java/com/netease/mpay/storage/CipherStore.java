/*
 * Wraps record bytes in a frame of random padding plus a digest before passing them to
 * CipherUtil2, and undoes that on read; subclasses supply the key. Also reports which Android
 * storage model applies.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.netease.mpay.data.ByteUtils;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;

import java.util.Arrays;

public class CipherStore extends ContextStore {
    public CipherStore(Context context, String storeName) {
        super(context, storeName);
    }

    /**
     * True below API 29, or on later versions while the app keeps legacy external storage; the
     * short-circuit keeps isExternalStorageLegacy, added in API 29, from being called earlier.
     */
    public static boolean isLegacyStorage() {
        return Build.VERSION.SDK_INT < 29 || Environment.isExternalStorageLegacy();
    }

    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * The frame is 64 bytes longer than data: 15 random bytes, the first third of data, 17 random
     * bytes, the rest of data, 16 random bytes, then the 16-byte digest. For 10 bytes, middle is
     * 3, the frame is 74 bytes, data sits at 15..17 and 35..41, and the digest at 58..73.
     */
    protected byte[] encrypt(byte[] data, String cipherKey) {
        byte[] sign = Base64Util.digest(data);

        byte[] dup = new byte[data.length + 15 + 16 + 17 + 16];
        byte[] sign1 = Base64Util.randomBytes(15);
        byte[] sign2 = Base64Util.randomBytes(16);
        byte[] sign3 = Base64Util.randomBytes(17);

        int middle = data.length / 3;

        ByteUtils.copyRange(sign1, 0, 15, dup, 0);
        ByteUtils.copyRange(data, 0, middle, dup, 15);

        int destPos = middle + 15;

        ByteUtils.copyRange(sign3, 0, 17, dup, destPos);
        ByteUtils.copyRange(data, middle, data.length, dup, destPos + 17);

        ByteUtils.copyRange(sign2, 0, 16, dup, data.length + 15 + 17);
        ByteUtils.copyRange(sign, 0, 16, dup, data.length + 15 + 17 + 16);

        return CipherUtil2.encrypt(dup, cipherKey);
    }

    /**
     * Returns null when the cipher fails, when the frame holds no more than 64 bytes (so an empty
     * payload never comes back), or when the last 16 bytes differ from the digest of the rebuilt
     * data.
     */
    protected byte[] decrypt(byte[] data, String cipherKey) {
        byte[] dup = CipherUtil2.decrypt(data, cipherKey);
        if (null == dup) {
            return null;
        }
        int dataLength = dup.length - 15 - 17 - 16 - 16;
        if (dataLength <= 0) {
            return null;
        }
        int middle = dataLength / 3;
        byte[] real = new byte[dataLength];
        ByteUtils.copyRange(dup, 15, middle + 15, real, 0);
        ByteUtils.copyRange(dup, middle + 15 + 17, dup.length - 16 - 16, real, middle);
        byte[] sign = new byte[16];
        ByteUtils.copyRange(dup, dup.length - 16, dup.length, sign, 0);

        if (!Arrays.equals(sign, Base64Util.digest(real))) {
            return null;
        }
        return real;
    }

}
