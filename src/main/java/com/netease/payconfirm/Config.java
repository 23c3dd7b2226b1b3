/*
 * Process-wide eager singleton with volatile fields, so a URL passed to changeServerUrl on one
 * thread is seen by getServerUrl on any other. changeServerUrl accepts any string, including null.
 */
package com.netease.payconfirm;

/**
 * Where the confirmation server is and how new events are handled: shown as a dialog at once,
 * or (notify-game mode) handed to the game first.
 */
public class Config {
    private static final Config INSTANCE = new Config();

    private volatile String serverUrl = "https://service.payhub.example/mpay";
    private volatile boolean notifyGameMode = false;

    public static Config getInstance() {
        return INSTANCE;
    }

    public static void changeServerUrl(String url) {
        INSTANCE.serverUrl = url;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isNotifyGameMode() {
        return notifyGameMode;
    }
}
