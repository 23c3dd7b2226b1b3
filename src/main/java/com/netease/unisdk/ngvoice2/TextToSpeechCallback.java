/*
 * Callback through which text-to-speech reports the voice file it produced.
 */
package com.netease.unisdk.ngvoice2;

public interface TextToSpeechCallback {
    /** The generated voice file, or null when none was asked for or speaking failed. */
    void onResult(String voiceFile);
}
