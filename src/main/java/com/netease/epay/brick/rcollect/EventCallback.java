/*
 * A callback that a check calls with the text it saw and with a scene object.
 */
package com.netease.epay.brick.rcollect;

/**
 * Receives what a check saw (its text and where it happened).
 */
public interface EventCallback {
    void onEvent(String info, Object scene);
}
