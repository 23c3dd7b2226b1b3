/*
 * Two server strings: orderNo of the started check and faceUrl of its page.
 */
package com.netease.epay.sdk.face.model;

/**
 * Answer of uploading the identity for a face check: the check's order number and its H5 page.
 */
public class UploadIndifityResp {
    public String orderNo;
    public String faceUrl;
}
