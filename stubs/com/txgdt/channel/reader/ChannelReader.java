/*
 * Stand-in for the Tencent GDT channel reader, which no registry serves. Only the members the app calls.
 * Reads the GDT channel the APK file carries, in a format chosen here (the channel is UTF-8 text, trimmed):
 * - v2 (an APK signed with scheme v2 or later): the value of the ID-value pair with the ID 0x47445443 ("GDTC")
 *   in the APK Signing Block, the block just before the central directory;
 * - v1 (a JAR-signed APK): the entry META-INF/gdt_channel (META-INF files lie outside the v1 signature).
 * Each answers null when the APK carries no such channel, an empty one, or cannot be read.
 */
package com.txgdt.channel.reader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {
    /** ID of the channel's pair in the APK Signing Block. */
    public static final int BLOCK_ID = 0x47445443;
    /** The v1 channel's entry. */
    public static final String ENTRY = "META-INF/gdt_channel";
    private static final String BLOCK_MAGIC = "APK Sig Block 42";
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;

    public static String getChannelByV1(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry(ENTRY);
            if (entry == null) {
                return null;
            }
            byte[] value = new byte[(int) entry.getSize()];
            try (DataInputStream in = new DataInputStream(zip.getInputStream(entry))) {
                in.readFully(value);
            }
            return text(value);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getChannelByV2(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long cd = centralDirectoryOffset(file);
            if (cd < 32) {
                return null;
            }
            // The block ends with its size (which leaves out the leading size field) and the magic.
            file.seek(cd - 24);
            long size = Long.reverseBytes(file.readLong());
            byte[] magic = new byte[16];
            file.readFully(magic);
            if (!BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII)) || size < 24 || size + 8 > cd) {
                return null;
            }
            long end = cd - 24;
            for (long pos = cd - size; pos + 12 <= end; ) {
                file.seek(pos);
                long length = Long.reverseBytes(file.readLong());
                if (length < 4 || pos + 8 + length > end) {
                    return null;
                }
                if (Integer.reverseBytes(file.readInt()) == BLOCK_ID) {
                    byte[] value = new byte[(int) length - 4];
                    file.readFully(value);
                    return text(value);
                }
                pos += 8 + length;
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Offset of the central directory named by the end-of-central-directory record, or -1. */
    private static long centralDirectoryOffset(RandomAccessFile file) throws IOException {
        long last = file.length() - EOCD_MIN_SIZE;
        for (long pos = last; pos >= Math.max(0, last - 0xFFFF); pos--) {
            file.seek(pos);
            if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                file.seek(pos + 16);
                return Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            }
        }
        return -1;
    }

    private static String text(byte[] value) {
        String channel = new String(value, StandardCharsets.UTF_8).trim();
        return channel.isEmpty() ? null : channel;
    }
}
