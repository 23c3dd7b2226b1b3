/*
 * A request parameter whose value is a fixed string, handed in at construction and returned
 * unchanged by getValue.
 */
package com.netease.mpay.widget.net;

/**
 * A request parameter with a text value.
 */
public class StringParam extends RequestParam {
    public final String value;

    public StringParam(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
