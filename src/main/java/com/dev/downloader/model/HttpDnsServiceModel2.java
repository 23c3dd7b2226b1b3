/*
 * Stores the configured HTTPDNS addresses under a domestic or oversea key.
 */
package com.dev.downloader.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The HTTPDNS service addresses from the config, kept per region (domestic / oversea).
 */
public class HttpDnsServiceModel2 {
    private static final Map<Boolean, String[]> services = new HashMap<>();

    public static synchronized void update(short oversea, String[] httpdnsIps) {
        // Any positive value counts as oversea.
        boolean key = oversea > 0;
        // Null or empty input removes the region's entry; otherwise a copy is kept, so later
        // changes to the caller's array do not show here.
        if (null == httpdnsIps || 0 == httpdnsIps.length) {
            services.remove(key);
        } else {
            services.put(key, httpdnsIps.clone());
        }
    }
}
