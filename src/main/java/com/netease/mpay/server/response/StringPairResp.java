/*
 * Two public string fields, first and second, with no constructor arguments.
 */
package com.netease.mpay.server.response;

public class StringPairResp extends BaseResponse {
    public String first;
    public String second;
}
