/*
 * Holds two strings set by the constructor and stored as given.
 */
package com.netease.mpay.server.response;

public class PairResp extends BaseResponse {
    public PairResp(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String first;
    public String second;
}
