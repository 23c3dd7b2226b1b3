/*
 * Name and value of one query or form field; UrlRequest URL-encodes both and sends a null value as
 * an empty one.
 */
package com.netease.ntunisdk.core.network;

public class KeyValuePair {
    private final String name;
    private final String value;

    public KeyValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
