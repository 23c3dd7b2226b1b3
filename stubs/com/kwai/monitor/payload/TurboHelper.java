/*
 * Stand-in for the Kuaishou (Kwai) monitor SDK's channel reader, which no registry serves. Only the member
 * the app calls. Reads the Kwai channel from the APK file the app is installed from (ApplicationInfo.sourceDir),
 * in a format chosen here: the entry META-INF/kwai_channel, whose UTF-8 text (trimmed) is the channel.
 */
package com.kwai.monitor.payload;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TurboHelper {
    /** The channel's entry in the APK. */
    public static final String ENTRY = "META-INF/kwai_channel";

    /** The Kwai channel written into the APK, or null when there is none (or it is empty, or unreadable). */
    public static String getChannel(Context context) {
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = zip.getEntry(ENTRY);
            if (entry == null) {
                return null;
            }
            byte[] value = new byte[(int) entry.getSize()];
            try (DataInputStream in = new DataInputStream(zip.getInputStream(entry))) {
                in.readFully(value);
            }
            String channel = new String(value, StandardCharsets.UTF_8).trim();
            return channel.isEmpty() ? null : channel;
        } catch (IOException e) {
            return null;
        }
    }
}
