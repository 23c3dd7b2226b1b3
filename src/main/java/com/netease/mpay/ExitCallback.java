/*
 * Declares a single no-argument callback, fired when the user leaves the game.
 */
package com.netease.mpay;

/** The user chose to leave the game. */
public interface ExitCallback {
    void onExit();
}
