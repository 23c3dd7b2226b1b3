/*
 * Eager singleton whose clear call has no body, so calling it any number of times, at any point,
 * has no effect.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

/** Keeps the Douyin authorization of the game role; the data link keeps none in this app. */
public final class GameRoleService {
    private static final GameRoleService INSTANCE = new GameRoleService();

    private GameRoleService() {
    }

    public static GameRoleService getInst() {
        return INSTANCE;
    }

    public void clearDouYinAuthInfo() {
    }
}
