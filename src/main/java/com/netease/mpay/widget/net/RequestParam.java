/*
 * Base for request parameters: the name is fixed at construction, and each subclass decides how
 * its value is given.
 */
package com.netease.mpay.widget.net;

/**
 * One named request parameter.
 */
public abstract class RequestParam {
    public final String name;

    protected RequestParam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract String getValue();
}
