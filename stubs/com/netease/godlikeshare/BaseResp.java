/*
 * Stand-in for the Godlike share SDK (com.netease.godlikeshare), which no registry serves. Only the members
 * the app calls. Behaves as the real SDK does when the Godlike app is not installed: nothing is sent.
 */
package com.netease.godlikeshare;

public abstract class BaseResp {
    public int errorCode;
    public String errorMessage;
}
