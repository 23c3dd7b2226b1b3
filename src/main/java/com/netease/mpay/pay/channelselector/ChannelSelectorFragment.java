/*
 * Defines the contract for a payment-channel picker fragment. Callers fill a SelectorArgs with the
 * channels, the preselected type, a visible count and a listener, and a concrete fragment reports
 * each pick through that listener. SelectorArgs can also split the channel list around the "epay"
 * type, giving either the epay entry or all the other channels.
 */
package com.netease.mpay.pay.channelselector;

import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger2;
import com.netease.mpay.pay.fragment.model.ChannelSelection;
import com.netease.mpay.pay.fragment.model.PayExtra;
import com.netease.mpay.pay.listener.PayChannelHandler;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

public abstract class ChannelSelectorFragment extends Fragment {
    public interface OnSelectedListener {
        void onSelected(ChannelSelection channelSelection);

        /**
         * Fallback listener that only logs, so a SelectorArgs whose listener is never set still
         * has one to call.
         */
        OnSelectedListener DEFAULT = new OnSelectedListener() {
            @Override
            public void onSelected(ChannelSelection channelSelection) {
                Logger2.log("PLACE_HOLDER warning: OnSelectedListener.onSelect()");
            }
        };
    }

    public static class SelectorArgs {
        // input
        public PayExtra style = PayExtra.DEFAULT;
        public List<OrderInit.PayChannel> channels = new ArrayList<>();
        public String selectedType = "";
        public int visibleCount;
        public PayChannelHandler payMode = PayChannelHandler.NO_OP;

        // output
        public OnSelectedListener listener = OnSelectedListener.DEFAULT;

        /**
         * Returns the first channel of type "epay", or PayChannel.EMPTY when findChannel gives
         * null, so this method never returns null.
         */
        public OrderInit.PayChannel getDefaultChannel() {
            OrderInit.PayChannel defaultChannel = OrderInit.findChannel(channels, "epay");
            if (defaultChannel == null) {
                defaultChannel = OrderInit.PayChannel.EMPTY;
            }
            return defaultChannel;
        }

        /**
         * Keeps the original order. A channel whose type is null counts as non-epay, because
         * equals is called on the literal.
         */
        public List<OrderInit.PayChannel> getNonEpayChannels() {
            List<OrderInit.PayChannel> nonEpayChannels = new ArrayList<>();
            for (OrderInit.PayChannel channel: channels) {
                if (!"epay".equals(channel.type)) {
                    nonEpayChannels.add(channel);
                }
            }
            return nonEpayChannels;
        }
    }

    public abstract OrderInit.PayChannel getSelectedChannel();
    public abstract void selectChannelType(String type);
    public abstract void onChannelsChanged(List<OrderInit.PayChannel> channels);
}
