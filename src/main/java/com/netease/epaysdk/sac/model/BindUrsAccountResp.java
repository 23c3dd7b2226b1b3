/*
 * Plain holder for a token and a nonce string.
 */
package com.netease.epaysdk.sac.model;

public class BindUrsAccountResp {
    public String token;

    public String nonce;
}
