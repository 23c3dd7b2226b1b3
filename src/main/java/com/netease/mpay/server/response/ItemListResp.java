/*
 * Holds a list of items, each with an id, name, value and enabled and visible flags, and looks
 * items up by id.
 */
package com.netease.mpay.server.response;

import java.util.ArrayList;

public class ItemListResp extends BaseResponse {
    public static class Item {
        public Item(int itemId, String name, String desc, boolean enabled, boolean visible) {
            this.itemId = itemId;
            this.name = name;
            // The desc argument is stored as value.
            this.value = desc;
            this.enabled = enabled;
            this.visible = visible;
        }
        public int itemId;
        public String name;
        public String value;
        public boolean enabled;
        public boolean visible;
    }

    public ArrayList<Item> items = new ArrayList<Item>();

    /**
     * Linear search that returns the first item with the given id and skips null entries; returns
     * null when none matches or items is null.
     */
    public Item findItem(int itemId) {
        if (null != items) {
            for (Item item : items) {
                if (null != item && itemId == item.itemId) {
                    return item;
                }
            }
        }
        return null;
    }
}
