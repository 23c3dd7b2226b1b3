/*
 * Derives one AES key per instance from the app's package name and the device's ANDROID_ID.
 * decrypt reverses an AES/CBC/PKCS5 encryption of a stored token, using that key and the stored
 * iv.
 */
package internal;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens a login token kept in the account map: AES/CBC with a key bound to this app on this
 * device; token and iv are Base64.
 */
public class TokenCipher {
    private final byte[] key;

    public TokenCipher(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] k;
        try {
            // Hashing "package:androidId" with SHA-256 gives 32 bytes, and only the first 16 are
            // kept below, making an AES-128 key. The same app on the same device therefore always
            // derives the same key.
            k = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ":" + deviceId).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            k = new byte[32];
        }
        key = Arrays.copyOf(k, 16);
    }

    /** The plain token, or null when it cannot be opened with this key. */
    public String decrypt(String token, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The iv must decode to 16 bytes, the AES block size; otherwise init throws and the
            // method returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(token, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure here, such as bad Base64, a wrong iv length or bad padding, is reported
            // under EP1601 and turned into null. AccountListFragment treats that null as a token
            // that is gone.
            ExceptionUtil.handleException(e, "EP1601");
            return null;
        }
    }
}
