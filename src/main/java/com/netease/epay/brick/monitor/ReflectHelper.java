/*
 * Reads a field by name from the object's class or its superclasses, with access checks turned
 * off.
 */
package com.netease.epay.brick.monitor;

import java.lang.reflect.Field;

public class ReflectHelper {

    /** The value of a (private) field of the object, or null when it can't be read. */
    public static Object reflectField(Object obj, String name) {
        if (obj == null || name == null) {
            return null;
        }
        Class<?> clazz = obj.getClass();
        // Walks up from the runtime class, so a field declared in a subclass shadows one with the
        // same name in a superclass.
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
