/*
 * Stand-in for the Tencent GDT channel reader, which no registry serves. Only the members the app calls.
 * Answers as for an APK that carries no GDT channel (neither in its v1 comment nor its v2 signing block).
 */
package com.txgdt.channel.reader;

import java.io.File;

public class ChannelReader {
    public static String getChannelByV1(File apk) {
        return null;
    }

    public static String getChannelByV2(File apk) {
        return null;
    }
}
