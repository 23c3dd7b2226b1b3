/*
 * Collects ticket strings in one shared, synchronized instance, in insertion order.
 */
package com.netease.mpay.account;

import java.util.LinkedHashSet;
import java.util.Set;

/** The ticket values of this run's logins, kept in memory when the config enables the ticket cache. */
public class TicketCache {
    static final TicketCache INSTANCE = new TicketCache();

    private final Set<String> values = new LinkedHashSet<String>();

    public synchronized void add(String value) {
        // Null tickets are dropped, and a repeated value keeps its first position.
        if (value != null) {
            values.add(value);
        }
    }
}
