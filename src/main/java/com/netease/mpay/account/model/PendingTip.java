/*
 * Plain mutable fields; ConfigStore reads and writes the tip whole and returns a zeroed instance
 * when none is kept.
 */
package com.netease.mpay.account.model;

/**
 * The user-center tip the service announced: its version, whether there is one, whether it still
 * waits to be seen, and until when it is shown (ms since epoch, 0 for no end).
 */
public class PendingTip {
    public int tipId;
    public boolean hasTip;
    public boolean pending;
    public long expireAt;
}
