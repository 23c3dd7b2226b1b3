/*
 * Static registry from string keys to ControllerUrlMapping subclasses, which create instantiates
 * by reflection on each call.
 */
package com.netease.epay.sdk.h5c;

import com.netease.epay.sdk.base.util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ControllerUrlMappingFactory {

    private static Map<String, Class<? extends ControllerUrlMapping>> sMapping = new HashMap<>();

    public static void clear() {
        sMapping.clear();
    }

    @SuppressWarnings("all")
    public static ControllerUrlMapping create(String key) {
        try {
            // Class.forName also initializes H5CController if it is present. Its static block then
            // registers the "card" mapping before the lookup below. That block runs only once, so
            // entries removed by clear are not registered again. Without the class, create returns
            // null.
            Class.forName("com.netease.epay.sdk.h5c.H5CController");
        } catch (ClassNotFoundException e) {
            LogUtil.w("H5C", "H5CController not found, ignore it.");
            return null;
        }

        Class<? extends ControllerUrlMapping> clazz = sMapping.get(key);
        if (clazz == null) {
            return null;
        }
        try {
            // Each subclass needs a public constructor that takes the key String. Any reflection
            // failure is printed and yields null.
            Constructor<? extends ControllerUrlMapping> constructor = clazz.getConstructor(String.class);
            return constructor.newInstance(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void register(String key, Class<? extends ControllerUrlMapping> clazz) {
        sMapping.put(key, clazz);
    }
}
