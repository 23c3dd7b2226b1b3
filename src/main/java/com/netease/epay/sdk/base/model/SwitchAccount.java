/*
 * Holds an account used before and its stored login fields; loginTime is a long, so it reads 0
 * when never set.
 */
package com.netease.epay.sdk.base.model;

/**
 * An account the payer paid with before under the same main account, as the account switch lists
 * it: the account and the stored login it switches back with (token sealed with tokenIv).
 */
public class SwitchAccount {
    public String mainAccountId;
    public String accountId;
    public String loginId;
    public String loginKey;
    public String loginToken;
    public String tokenIv;
    public long loginTime;
}
