/*
 * Holds three public, mutable flags set by the constructor; being Serializable is what lets it,
 * and its AccountCheckResult subclass, travel as an intent extra.
 */
package com.netease.mpay.server.response;

import java.io.Serializable;

/**
 * What the server said about an entered account before login: whether it is registered and
 * whether the SMS way is forced or preferred. The mobile login pages receive it in their intent.
 */
public class AccountInfo implements Serializable {
    public boolean registered;
    public boolean forceSms;
    public boolean preferSms;

    public AccountInfo(boolean registered, boolean forceSms, boolean preferSms) {
        this.registered = registered;
        this.forceSms = forceSms;
        this.preferSms = preferSms;
    }
}
