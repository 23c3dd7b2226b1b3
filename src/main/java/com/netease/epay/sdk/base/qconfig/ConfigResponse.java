/*
 * Holds the list of config entries; the list may be null, and ConfigQuery checks for that.
 */
package com.netease.epay.sdk.base.qconfig;

import java.util.List;

/**
 * Answer of query_config.data.
 */
public class ConfigResponse {
    public List<ConfigObj> configInfos;
}
