/*
 * Stand-in for the voice-command matcher's native engine (com.netease.commandmatcher), which
 * ships as a native library that this build does not have. Every call fails the way the real
 * class fails when its library is missing: with UnsatisfiedLinkError, which VoiceMatchManager
 * catches and reports as its error codes.
 */
package com.netease.commandmatcher.model;

public class CMDInterface {
    private static UnsatisfiedLinkError missing() {
        return new UnsatisfiedLinkError("voice command matcher native library not present");
    }

    public boolean InitDecoderJNI(byte[] appKey, byte[] model, byte[] cmd) {
        throw missing();
    }

    public void Delete(int id) {
        throw missing();
    }

    public void StopDecoder() {
        throw missing();
    }

    public void SetOption(int a, int b, float c, float d, float e) {
        throw missing();
    }

    public void SetVoiceAndCompute(byte[] pcm) {
        throw missing();
    }

    public byte[] Register(int id) {
        throw missing();
    }

    public int Recognize() {
        throw missing();
    }
}
