/*
 * Carries a result code and text, a message, an icon URL, a query interval and a scanner name.
 */
package com.netease.mpay.server.response;

public class ResultResp extends BaseResponse {
    public int resultCode;
    public String result;
    public String message;
    public String iconUrl;
    public int queryInterval;
    public String scannerName;
}
