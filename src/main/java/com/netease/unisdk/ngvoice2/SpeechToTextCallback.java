/*
 * Callback through which speech recognition hands back its candidate texts.
 */
package com.netease.unisdk.ngvoice2;

import java.util.List;

public interface SpeechToTextCallback {
    /** The recognised texts, best first; null when recognition failed. */
    void onResult(List<String> texts);
}
