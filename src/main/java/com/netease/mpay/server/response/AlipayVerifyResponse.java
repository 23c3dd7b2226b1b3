/*
 * Holds the parsed answer of a realname check as plain public fields that the parser fills and
 * callers read directly; nothing here checks or derives a value.
 */
package com.netease.mpay.server.response;

/**
 * The service's answer to a realname check through Alipay: the kind of realname now on the
 * account, whether anti-addiction applies, the masked name and ID number with the ID's region,
 * and the verify ticket a realname update sends.
 */
public class AlipayVerifyResponse {
    public String realnameType;
    public boolean needAas;
    public String maskRealname;
    public String idRegion;
    public String maskIdNum;
    public String verifyTicket;
}
