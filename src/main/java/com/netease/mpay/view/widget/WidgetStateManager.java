package com.netease.mpay.view.widget;

import java.util.ArrayList;

/**
 * Popups of the SDK's pages (lists, tips) that must close when their host activity pauses.
 */
public class WidgetStateManager {
    public interface HostListener {
        void onHostPause();
    }

    private static final WidgetStateManager INSTANCE = new WidgetStateManager();
    private final ArrayList<HostListener> listeners = new ArrayList<HostListener>();

    public static WidgetStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(HostListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(HostListener listener) {
        listeners.remove(listener);
    }

    public void onHostPause() {
        ArrayList<HostListener> copy;
        synchronized (this) {
            copy = new ArrayList<HostListener>(listeners);
        }
        for (HostListener l : copy) {
            l.onHostPause();
        }
    }
}
