package com.netease.mpay.server.response;

/**
 * Payment result with type, url, order id and token.
 */
public class PayResp2 extends BaseResponse {
    public int payType;
    public String payUrl;
    public String orderId;
    public String payToken;
}
