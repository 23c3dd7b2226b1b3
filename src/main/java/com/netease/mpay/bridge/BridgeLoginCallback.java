/*
 * Receives MPayBridge.login's outcome: the three strings read from the host's answer, or its code
 * and raw answer text.
 */
package com.netease.mpay.bridge;

/**
 * Answer of the cloud-game host to a login through it.
 */
public interface BridgeLoginCallback {
    void onSuccess(String login, String nuaToken, String nuaPnkey);

    void onFailure(int result, String msg);
}
