/*
 * Holds two strings as a pair, stored as the constructor receives them.
 */
package com.netease.mpay.server.response;

public class CredentialResp extends BaseResponse {

    public String first;
    public String second;

    public CredentialResp(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
