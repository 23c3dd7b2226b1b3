package com.netease.mpay.server.response;

/**
 * Payment result with type, url, order id and token; a created login QR code
 * (QrCodeCreateRequest) fills its uuid, icon, poll interval (ms) and guide text.
 */
public class PayResp2 extends BaseResponse {
    public int payType;
    public String payUrl;
    public String orderId;
    public String payToken;
    public String uuid;
    public String qrcodeIconUrl;
    public int queryInterval;
    public String scannerGuideText;
}
