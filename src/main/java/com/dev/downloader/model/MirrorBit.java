/*
 * Synchronized bit set; negative indexes read as unused and are ignored on set.
 */
package com.dev.downloader.model;

import java.util.BitSet;

/**
 * The mirror indexes a file has already used.
 */
public class MirrorBit {
    private final BitSet bits = new BitSet();

    public synchronized boolean get(int index) {
        return index >= 0 && bits.get(index);
    }

    public synchronized void set(int index) {
        if (index >= 0) {
            bits.set(index);
        }
    }
}
