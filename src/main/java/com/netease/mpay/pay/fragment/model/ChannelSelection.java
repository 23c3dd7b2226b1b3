/*
 * Value pair of a channel type and an optional sub-method value, built from a PayChannel or
 * directly from an epay method key.
 */
package com.netease.mpay.pay.fragment.model;

import com.netease.mpay.server.response.OrderInit;

public class ChannelSelection {
    public static final ChannelSelection EMPTY = new ChannelSelection("");

    public String type;
    public String value = "";

    public ChannelSelection(String type) {
        this.type = type;
    }

    public ChannelSelection(String type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * A MockedEpayChannel stands for one epay method, so it becomes type "epay" with that method's
     * key as the value. Other channels keep only their type and an empty value, and null maps to
     * the shared EMPTY.
     */
    public static ChannelSelection fromChannel(OrderInit.PayChannel selectedChannel) {
        if (selectedChannel == null) {
            return EMPTY;
        } else if (selectedChannel instanceof OrderInit.MockedEpayChannel) {
            OrderInit.MockedEpayChannel subChannel = (OrderInit.MockedEpayChannel) selectedChannel;
            return ChannelSelection.fromEpayValue(subChannel.epayMethod.key);
        } else {
            return new ChannelSelection(selectedChannel.type);
        }
    }

    public static ChannelSelection fromEpayValue(String selectedEpayValue) {
        return new ChannelSelection("epay", selectedEpayValue);
    }

    @Override
    public String toString() {
        return type + " " + value;
    }
}
