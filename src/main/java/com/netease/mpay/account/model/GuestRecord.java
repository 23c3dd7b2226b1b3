/*
 * Holds one device's guest-bind reminder state in plain public fields that callers read and set
 * directly.
 */
package com.netease.mpay.account.model;

/**
 * How the guest-bind reminder went on this device: when it was last shown, whether it was shown or
 * dismissed, and whether the guest identity photo was saved.
 */
public class GuestRecord {
    public long lastShownTime;
    public boolean shown;
    public boolean dismissed;
    public boolean photoSaved;
}
