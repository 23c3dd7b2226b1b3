/*
 * Single-method interface: implementers receive only the new pause flag, with no activity
 * reference.
 */
package com.netease.ntunisdk.netease.listener;

/** Told when the host activity pauses (true) or resumes (false). */
public interface OnPauseStateChangeListener {
    void onPauseStateChanged(boolean paused);
}
