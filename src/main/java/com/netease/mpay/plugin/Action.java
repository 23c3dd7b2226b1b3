/*
 * Kinds of operation a plugin executor reports through getAction: login or pay.
 */
package com.netease.mpay.plugin;

public enum Action {

    /**
     * 登录
     */
    LOGIN,
    /**
     * 支付
     */
    PAY
}
