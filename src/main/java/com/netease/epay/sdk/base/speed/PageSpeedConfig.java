/*
 * Filled by Gson from the pages array of the speed config; any of its lists may be null.
 */
package com.netease.epay.sdk.base.speed;

import java.util.List;

/**
 * A timed page: its business, its name, the APIs it waits for and those it may skip.
 */
public class PageSpeedConfig {
    public String bizType;
    public String page;
    public List<String> apiList;
    public List<String> optApiList;
}
