package com.netease.mpay.widget.broker;

import java.util.HashMap;

/**
 * Objects the SDK's widgets share across pages by name; dropped when the SDK is torn down.
 */
public class WidgetBroker {
    private static final WidgetBroker INSTANCE = new WidgetBroker();
    private final HashMap<String, Object> items = new HashMap<String, Object>();

    public static WidgetBroker getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String name, Object item) {
        items.put(name, item);
    }

    public synchronized Object get(String name) {
        return items.get(name);
    }

    public synchronized void clear() {
        items.clear();
    }
}
