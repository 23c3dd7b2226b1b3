/*
 * Plain holder of the device account's id and token, read and saved by AccountInfoStore.
 */
package com.netease.mpay.data.model;

/**
 * The device account: its id and token.
 */
public class AccountInfo {
    public String accountId;
    public String accountToken;
}
