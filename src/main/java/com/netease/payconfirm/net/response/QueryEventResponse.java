package com.netease.payconfirm.net.response;

/** status 0: the event still waits for the user; fromKey names where the payment comes from. */
public class QueryEventResponse {
    public int status;
    public String fromKey;
}
