/*
 * A single mutable field holding the blob as text.
 */
package com.netease.mpay.account.model;

/**
 * The login-type data blob the service hands out at init and wants back with the next request.
 */
public class SdkData {
    public String content;
}
