/*
 * Reports a duration query either as onSuccess with values or as onFailure with a code.
 */
package com.netease.ntunisdk.aas.hw;

/** Answer of a channel's play-duration query: the player type and seconds played, or a failure code. */
public interface GetPlayerDurationCallback {
    void onSuccess(int type, int duration);

    void onFailure(int code);
}
