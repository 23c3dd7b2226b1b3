/*
 * Plain holder; the pay amount stays as text, and nothing here parses it.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Answer of pay.htm: the paid order and the amount taken.
 */
public class PayingResponse {
    public String orderId;
    public String payAmount;
    public String payMethod;
    public String payResultDesc;
}
