/*
 * Turns any string into a fixed 32-character lower-case hex name, which Cache uses for its file
 * names.
 */
package ren.yale.android.cachewebviewlib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /** Lower-case hex MD5 of the UTF-8 bytes of the string. */
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Appends the high nibble, then the low one; the masks make negative bytes work.
                // For byte 0xA3 (-93), (-93 >> 4) & 0xf = 10 gives 'a', and -93 & 0xf = 3 gives
                // '3', so the pair is "a3". Sixteen bytes make 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
