/*
 * Carries the init-time common settings as plain public fields that the reply parser fills and
 * later code reads; nothing here checks ranges or relations such as minAmount against maxAmount.
 */
package com.netease.mpay.server.response;

/**
 * The service's common settings as answered at init; GameInitTask keeps them as the cached
 * DepositInfo. Non-positive retryCount and ttlSeconds leave the defaults in place.
 */
public class CommonConfigResp extends BaseResponse {
    public String productId;
    public String channel;
    /**
     * Numeric fields the reply leaves out stay at Java's default 0, and string fields stay null.
     */
    public int retryCount;
    public long ttlSeconds;
    public int minAmount;
    public int maxAmount;
    public int step;
    public int rate;
    public String notice;
    public String title;
    public int limit;
    public int quota;
    public String tip;
    public String icon;
    public String url;
    public int flag;
    public int mode;
    public int level;
    public int sort;
    public String tag;
    public String group;
    public String extra1;
    public String extra2;
    public String extra3;
    public String extra4;
    public String extra5;
    public String extra6;
    public String extra7;
    public String extra8;
    public String extra9;
}
