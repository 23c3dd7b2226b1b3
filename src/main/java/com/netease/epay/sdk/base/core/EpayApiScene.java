/*
 * Defines fixed scene identifier strings as public constants, plus an empty annotation declared
 * next to them.
 */
package com.netease.epay.sdk.base.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EpayApiScene {
    /**
     * These are compile-time constants, so other classes copy the string values in when they
     * compile, and a changed value only reaches them once they are recompiled.
     */
    public static final String CARD_BIND = "card.add";
    public static final String PAY_ACCOUNT_BIND = "pay.account.bind";
    public static final String ACCOUNT_BIND = "account.bind";
    public static final String PAY_COMMON = "pay.common";
    public static final String PAY_PASSWDFREE_OPEN = "pay.passwdFree.open";
    public static final String TRADE_RECORD = "trade.record";
    public static final String PAY_METHOD_SWITCH = "pay.method.switch";
    public static final String ACCOUNT_LOGOUT = "account.logout";
    public static final String AUTO_RENEWAL_PURE_OPEN = "renewal.pureOpen";


    /**
     * With SOURCE retention, the annotation is dropped by the compiler, so no class file keeps it
     * and reflection cannot see it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ApiScene {
    }
}
