/*
 * Holds pay items as ZoneInfo entries; the list starts empty, never null.
 */
package com.netease.mpay.data.model;

import com.netease.mpay.account.model.ZoneInfo;

import java.util.ArrayList;

/**
 * The pay items a login entrance offers, as name/code pairs.
 */
public class PayInfo {
    public ArrayList<ZoneInfo> items = new ArrayList<ZoneInfo>();
}
