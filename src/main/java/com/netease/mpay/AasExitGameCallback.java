/*
 * The single callback a game implements to end itself when asked.
 */
package com.netease.mpay;

/** Anti-addiction asks the game to quit. */
public interface AasExitGameCallback {
    void onAasExitGame();
}
