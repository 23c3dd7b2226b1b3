/*
 * Holds one login attempt's start time, read and written directly.
 */
package com.netease.mpay.account.model;

/**
 * The running login attempt: when it started (seconds since epoch, 0 before the first try).
 */
public class LoginSession {
    public long startTime;
}
