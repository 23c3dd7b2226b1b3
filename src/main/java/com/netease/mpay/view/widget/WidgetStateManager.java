/*
 * A single instance, created when the class loads, receives the host pause call, and getInstance
 * always returns that same object.
 */
package com.netease.mpay.view.widget;

/**
 * Told when an SDK host activity pauses. No widget of this build keeps state across the pause,
 * so there is nothing to save.
 */
public class WidgetStateManager {
    private static final WidgetStateManager INSTANCE = new WidgetStateManager();

    public static WidgetStateManager getInstance() {
        return INSTANCE;
    }

    public void onHostPause() {
    }
}
