/*
 * Holds a nonce, a timestamp and a signature. It extends no response base class, and toString
 * prints all three values, including the signature.
 */
package com.netease.mpay.server.response;

public class WeixinSignInfoResp {
    public String nonceStr;
    public String timestamp;
    public String signature;

    @Override
    public String toString() {
        return "WeixinSignInfoResp{" +
                "nonceStr='" + nonceStr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
