package com.netease.mpay.server.response;

public class PayChannelResp extends BaseResponse {
    public int channelId;
    public String channelName;
    public String payUrl;
    public String extra;
    public boolean flag;

    /**
     * Copies the id, url and extra into the given channel; channelName and flag are not copied.
     */
    public void applyTo(OrderInit.PayChannel payChannel) {
        payChannel.type = channelId;
        payChannel.payUrl = payUrl;
        payChannel.extra = extra;
    }
}
