/*
 * Two calls a page offers: opening a given web address and closing itself.
 */
package com.netease.epay.sdk.base.api;

/**
 * A page that, when its flow is demoted, shows the backup web page itself.
 */
public interface IDemotePage {
    void gotoH5(String url);

    void finish();
}
