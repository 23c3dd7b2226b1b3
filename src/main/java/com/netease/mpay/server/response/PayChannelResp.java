package com.netease.mpay.server.response;

public class PayChannelResp extends BaseResponse {
    public int channelId;
    public String channelName;
    public String payUrl;
    public String extra;
    public boolean flag;

    /**
     * Copies the balance, name and description (held as channelId, payUrl and extra) into the given
     * e-card channel; channelName and flag are not copied.
     */
    public void applyTo(OrderInit.PayChannel payChannel) {
        payChannel.balance = channelId;
        payChannel.name = payUrl;
        payChannel.hint = extra;
    }
}
