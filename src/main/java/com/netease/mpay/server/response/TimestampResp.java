/*
 * Carries one long timestamp given to the constructor.
 */
package com.netease.mpay.server.response;

public class TimestampResp extends BaseResponse {
    public long timestamp;

    public TimestampResp(long timestamp) {
        this.timestamp = timestamp;
    }
}
