/*
 * Each constant keeps its reported string in value, distinct from the constant name.
 */
package com.dev.downloader.constant;

/**
 * Where the bytes of a finished file came from, reported as "via".
 */
public enum Via {
    Disk("disk"), Network("network"), Cache("cache");

    public final String value;

    Via(String value) {
        this.value = value;
    }
}
