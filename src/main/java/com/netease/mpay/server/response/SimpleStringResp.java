/*
 * Carries a single string value, which stays null until assigned.
 */
package com.netease.mpay.server.response;

public class SimpleStringResp extends BaseResponse {
    public String value;
}
