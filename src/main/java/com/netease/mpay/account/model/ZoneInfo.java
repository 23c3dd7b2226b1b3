/*
 * A serializable pair of display name and calling code, set at construction and left mutable.
 */
package com.netease.mpay.account.model;

import java.io.Serializable;

/**
 * A phone country zone: its name as shown and its calling code.
 */
public class ZoneInfo implements Serializable {
    public String name;
    public String code;

    public ZoneInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
