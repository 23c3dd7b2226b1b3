/*
 * Landscape channel selector that hosts two child fragments, a list of non-epay channels and an
 * epay block, both configured from the host SelectorArgs. Each child reports a pick to a listener
 * here. That listener records the channel, clears the other child's selection by passing null, and
 * notifies host.listener. Epay sub methods are wrapped in MockedEpayChannel, so both paths yield a
 * PayChannel. create must set host before onCreateView, because both builders read it.
 */
package com.netease.mpay.pay.channelselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.fragment.model.ChannelSelection;
import com.netease.mpay.pay.fragment.model.PayParams;
import com.netease.mpay.pay.listener.OnPayMethodSelectListener;
import com.netease.mpay.server.response.OrderInit;

import java.util.List;

public class LandSelectorFragment extends ChannelSelectorFragment {
    private OrderInit.PayChannel selectedChannel;
    /**
     * Uses epayFragment, which is assigned in onCreateView; the child lists can only call back
     * after that has happened.
     */
    private final PayChannelAdapter.OnChannelSelectListener channelListener = new PayChannelAdapter.OnChannelSelectListener() {

        @Override
        public void onPayChannelSelected(OrderInit.PayChannel channel) {
            Logger2.log("LandSelectorV3Fragment: onPayChannelSelected: " + channel);
            selectedChannel = channel;
            // Clearing the epay side leaves only one of the two blocks showing a selection.
            epayFragment.selectChannel((String) null);
            host.listener.onSelected(ChannelSelection.fromChannel(selectedChannel));
        }
    };

    private final OnPayMethodSelectListener epayListener = new OnPayMethodSelectListener() {
        @Override
        public void onPayMethodSelected(OrderInit.SubPayMethod method) {
            Logger2.log("LandSelectorV3Fragment: onPayMethodSelected: " + method);
            // Wraps the sub method so that getSelectedChannel and host.listener always receive a
            // PayChannel.
            selectedChannel = new OrderInit.MockedEpayChannel(method);
            channelFragment.selectChannel((String) null);
            host.listener.onSelected(ChannelSelection.fromChannel(selectedChannel));
        }
    };
    private ChannelSelectorFragment.SelectorArgs host;

    private LandChannelListFragment channelFragment;
    private LandEpayFragment epayFragment;

    public static LandSelectorFragment create(ChannelSelectorFragment.SelectorArgs host) {
        LandSelectorFragment fragment = new LandSelectorFragment();
        fragment.host = host;
        return fragment;
    }

    private PayParams buildEpayConfig() {
        PayParams epayConfig = new PayParams();
        epayConfig.style = host.style;
        epayConfig.defaultChannel = host.getDefaultChannel();
        epayConfig.channelType = host.selectedType;
        epayConfig.payMode = epayListener;
        return epayConfig;
    }

    private LandChannelListFragment.ChannelListState buildChannelState() {
        LandChannelListFragment.ChannelListState state = new LandChannelListFragment.ChannelListState();
        state.paySession = host.style;
        state.channels = host.getNonEpayChannels();
        state.visibleCount = host.visibleCount;
        state.selectedType = host.selectedType;
        state.payHandler = host.payMode;
        state.channelListener = channelListener;
        return state;
    }

    /**
     * Stays null until the user picks something in either child.
     */
    @Override
    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Does nothing before onCreateView has created the list fragment.
     */
    @Override
    public void selectChannelType(String channelType) {
        if (channelFragment != null) {
            channelFragment.selectChannel(channelType);
        }
    }

    /**
     * Only asks the channel list to redraw its adapter rows, and only after the list fragment
     * exists.
     */
    @Override
    public void onChannelsChanged(List<OrderInit.PayChannel> channels) {
        if (channelFragment != null) {
            channelFragment.refreshList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.netease_mpay__pay_v3_pay_channel_selector_l, container, false);

        channelFragment = LandChannelListFragment.create(buildChannelState());

        // Each child replaces whatever is already in its container, so recreating the view does
        // not stack duplicate fragments.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.netease_mpay__pay_v3_list_other, channelFragment)
                .commit();

        epayFragment = LandEpayFragment.create(buildEpayConfig());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.netease_mpay__pay_v3_list_epay, epayFragment)
                .commit();

        return rootView;
    }
}
