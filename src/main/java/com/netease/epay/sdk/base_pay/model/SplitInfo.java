/*
 * A split-pay chooser entry whose title is the msg it inherits from BaseSplitInfo.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Paying an order in parts (split pay) as a pay method.
 */
public class SplitInfo extends BaseSplitInfo {
    @Override
    public String getTitle() {
        return msg;
    }
}
