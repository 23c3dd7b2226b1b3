/*
 * Carries one token string given to the constructor.
 */
package com.netease.mpay.server.response;

public class TokenResp extends BaseResponse {
    public TokenResp(String token) {
        this.token = token;
    }

    public String token;
}
