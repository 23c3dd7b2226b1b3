/*
 * Two screen texts that start null and stay so until something assigns them.
 */
package com.netease.epay.sdk.base.core;

/**
 * Texts of some screens that the server may replace (sent at registration).
 */
public class FrontConfigMap {
    public String CONFIRM_ID_KEY;
    public String FORGET_SHORT_PWD_KEY;
}
