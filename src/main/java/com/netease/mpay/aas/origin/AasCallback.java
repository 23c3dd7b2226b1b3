/*
 * Methods a listener implements to hear realname results, play time left, quit and timeout
 * requests, realname page requests, dialog closing and coded engine events.
 */
package com.netease.mpay.aas.origin;

/**
 * What the anti-addiction engine tells the game.
 */
public interface AasCallback {
    void onRealnameResult(boolean authSuccess, boolean force);

    void onAasState(boolean auth, long onlineTimeLeft);

    void onQuitGame();

    void onOpenRealname(boolean jump, boolean polite);

    void onTimingDialogClosed();

    void onGameTimeout();

    void onAasEvent(int aasCode, String message);
}
