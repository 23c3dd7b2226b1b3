/*
 * Plain holder that MsonUtil.convert fills from JSON; absent or null keys stay null.
 */
package com.netease.epay.sdk.pay.mmodel;

public class ConfirmPaySchemeResp {
    public String paySchemaId;
    public String redirectUrl;// 重定向链接
}
