/*
 * Holds the order number the fetched result belongs to.
 */
package com.netease.epay.sdk.face.model;

/**
 * Answer of fetching a face check's result (a failed check comes back as the server's failure).
 */
public class FetchFaceResultResp {
    public String orderNo;
}
