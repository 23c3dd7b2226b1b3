/*
 * Implemented by the game to show its own realname page when asked.
 */
package com.netease.mpay.aas.origin;

/**
 * The game's realname page: true when it takes over the realname flow.
 */
public interface RealNameHandler {
    boolean showRealName(boolean userTrigger, boolean needQuit, String desc);
}
