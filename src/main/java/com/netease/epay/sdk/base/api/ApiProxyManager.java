/*
 * A process-wide registry keyed by interface class. It is backed by a concurrent map, so
 * registration and lookup may happen on different threads.
 */
package com.netease.epay.sdk.base.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Services the host registers for the SDK, by interface. visit() of a service nobody registered
 * gives a do-nothing one.
 */
public class ApiProxyManager {
    private static final ApiProxyManager INSTANCE = new ApiProxyManager();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ApiProxyManager get() {
        return INSTANCE;
    }

    public <T> void register(Class<T> clazz, T impl) {
        if (clazz != null && impl != null) {
            // A null class or implementation is ignored, and registering the same class again
            // replaces the earlier one.
            services.put(clazz, impl);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T visit(Class<T> clazz) {
        Object impl = services.get(clazz);
        if (impl != null) {
            return (T) impl;
        }
        // With nothing registered, builds a new proxy on every call, so clazz must be an
        // interface. Every method on the proxy does nothing and returns a default.
        return (T) java.lang.reflect.Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz},
                (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) {
                        // A boolean method gives false.
                        return false;
                    }
                    if (r.isPrimitive() && r != void.class) {
                        // A one-element primitive array holds the type's zero, such as 0 for int
                        // or 0.0 for double; void and object-returning methods get null.
                        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(r, 1), 0);
                    }
                    return null;
                });
    }

    public void unRegisterAll() {
        services.clear();
    }
}
