/*
 * Finds the zip end-of-central-directory record at the tail of an APK and returns its trimmed
 * UTF-8 comment as the channel id. The search walks backwards over every offset where a record
 * with a comment of up to 65535 bytes could start.
 */
package com.netease.ntunisdk.toutiao.utils.cps;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** Reads the CPS channel id that the distributor writes into the APK's zip comment. */
public final class ApkChanneling {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT = 0xFFFF;

    private ApkChanneling() {
    }

    /** The channel id, or null when the APK carries none. */
    public static String getChannel(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            if (length < EOCD_MIN_SIZE) {
                return null;
            }
            // For example, a 100000-byte file is searched from offset 99978 down to 34443, which
            // is 100000 - 22 - 65535.
            long stop = Math.max(0, length - EOCD_MIN_SIZE - MAX_COMMENT);
            for (long pos = length - EOCD_MIN_SIZE; pos >= stop; pos--) {
                file.seek(pos);
                // Zip integers are little-endian but readInt reads big-endian, so the bytes are
                // reversed before comparing.
                if (Integer.reverseBytes(file.readInt()) != EOCD_SIGNATURE) {
                    continue;
                }
                file.seek(pos + 20);
                // The comment length sits at offset 20 of the record, and the mask keeps lengths
                // above 32767 positive.
                int commentLength = Short.reverseBytes(file.readShort()) & 0xFFFF;
                // A match counts only if its comment ends exactly at the end of the file, which
                // rejects signature bytes that appear by chance inside other data.
                if (pos + EOCD_MIN_SIZE + commentLength != length) {
                    continue;
                }
                if (commentLength == 0) {
                    return null;
                }
                byte[] comment = new byte[commentLength];
                file.readFully(comment);
                String channel = new String(comment, StandardCharsets.UTF_8).trim();
                return channel.isEmpty() ? null : channel;
            }
            return null;
        }
    }
}
