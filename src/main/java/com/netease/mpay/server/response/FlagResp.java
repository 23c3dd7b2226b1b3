/*
 * Carries a flag, a text and a code; the flag starts false.
 */
package com.netease.mpay.server.response;

public class FlagResp extends BaseResponse {
    public boolean flag = false;
    public String text;
    public int code;
}
