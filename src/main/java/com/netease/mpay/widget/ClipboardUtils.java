/*
 * Sets the text as the clipboard's primary clip with no label and does nothing when the clipboard
 * service is unavailable; copyText only forwards to copy.
 */
package com.netease.mpay.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the system clipboard.
 */
public class ClipboardUtils {
    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyText(Context context, String text) {
        copy(context, text);
    }
}
