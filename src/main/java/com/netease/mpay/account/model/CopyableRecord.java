/*
 * Gives records a copy call that funnels into cloneRecord, cast back to CopyableRecord.
 */
package com.netease.mpay.account.model;

/**
 * A persisted record that hands out copies, so a caller can change one without touching the
 * cached original.
 */
public abstract class CopyableRecord extends KeyedRecord {
    public CopyableRecord copy() {
        return deepCopy();
    }

    public CopyableRecord deepCopy() {
        return (CopyableRecord) cloneRecord();
    }
}
