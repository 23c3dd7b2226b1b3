/*
 * One shared instance for the whole process. Its clear method has an empty body, so calling it
 * does nothing.
 */
package com.netease.mpay.widget.broker;

/**
 * Told when the SDK is torn down (MpayManager.onDestroy). No widget of this build is shared
 * across pages, so there is nothing to drop.
 */
public class WidgetBroker {
    private static final WidgetBroker INSTANCE = new WidgetBroker();

    public static WidgetBroker getInstance() {
        return INSTANCE;
    }

    public void clear() {
    }
}
