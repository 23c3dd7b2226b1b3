/*
 * Holds the flagged entry keys; isNew is a plain list membership test, so any key not in the list
 * counts as not new.
 */
package com.netease.mpay.account.model;

import java.util.ArrayList;

/**
 * What the service says besides the user center's entries: the keys of the entries that carry a
 * "new" mark (unread mail, a new page).
 */
public class OptionsContext {
    public ArrayList<String> newKeys = new ArrayList<String>();

    public boolean isNew(String key) {
        return newKeys.contains(key);
    }
}
