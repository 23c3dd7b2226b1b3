/*
 * A ChannelSelectorFragment that hosts a PortCommonListFragment in a child container and relays
 * calls to it. onCreateView maps SelectorArgs onto ListArgs, then either reuses a list fragment
 * that the child manager already holds or adds a new one. Picks from that list come back through
 * channelListener, which records the channel and turns it into a ChannelSelection for
 * args.listener. selectChannelType and onChannelsChanged do nothing until onCreateView has set
 * listFragment.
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
import com.netease.mpay.server.response.OrderInit;

import java.util.List;

public class PortSelectorFragment extends ChannelSelectorFragment {
    /**
     * Set only through newInstance, and read in onCreateView and in every pick callback.
     */
    private SelectorArgs args;
    /**
     * Null until the first pick arrives through channelListener.
     */
    private OrderInit.PayChannel selectedChannel;

    private PortCommonListFragment listFragment;
    private final PayChannelAdapter.OnChannelSelectListener channelListener = new PayChannelAdapter.OnChannelSelectListener() {
        @Override
        public void onPayChannelSelected(OrderInit.PayChannel payChannel) {
            Logger2.log("PortSelectorV3Fragment: onPayChannelSelected: " + payChannel);
            selectedChannel = payChannel;
            args.listener.onSelected(ChannelSelection.fromChannel(payChannel));
        }
    };

    public static PortSelectorFragment newInstance(SelectorArgs args) {
        PortSelectorFragment fragment = new PortSelectorFragment();
        fragment.args = args;
        return fragment;
    }

    @Override
    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    @Override
    public void selectChannelType(String type) {
        if (listFragment != null) {
            listFragment.selectChannel(new ChannelSelection(type));
        }
    }

    @Override
    public void onChannelsChanged(List<OrderInit.PayChannel> channels) {
        if (listFragment != null) {
            listFragment.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.netease_mpay__pay_v3_pay_channel_selector_p, container, false);

        PortCommonListFragment.ListArgs config = new PortCommonListFragment.ListArgs();
        config.style = args.style;
        config.channels = args.channels;
        // visibleCount becomes the number of rows the list shows before it expands.
        config.minVisibleCount = args.visibleCount;
        config.selection = new ChannelSelection(args.selectedType);
        config.payMode = args.payMode;
        config.listener = channelListener;
        // Reuses a list fragment already in the container, which keeps the config it was created
        // with. Otherwise it adds a new one built from this config.
        if (getChildFragmentManager().findFragmentById(R.id.netease_mpay__pay_v3_list_other) instanceof PortCommonListFragment) {
            listFragment = (PortCommonListFragment) getChildFragmentManager().findFragmentById(R.id.netease_mpay__pay_v3_list_other);
        } else {
            listFragment = PortCommonListFragment.newInstance(config);
            getChildFragmentManager().beginTransaction().add(R.id.netease_mpay__pay_v3_list_other, listFragment).commit();
        }

        return contentView;
    }

}
