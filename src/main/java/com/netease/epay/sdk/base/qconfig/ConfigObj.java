/*
 * Holds one key and value of remote config as parsed from an answer.
 */
package com.netease.epay.sdk.base.qconfig;

/**
 * One config entry of a query_config answer.
 */
public class ConfigObj {
    public String key;
    public String val;
    public String hash;
}
