/*
 * Single-method callback, onOpenServiceRule, which takes no arguments and returns nothing.
 */
package com.netease.mpay.view.login2;

public interface ServiceRuleListener {
    void onOpenServiceRule();
}
