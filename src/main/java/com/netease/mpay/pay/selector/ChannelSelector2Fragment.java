/*
 * Shows the order's pay channels in a one-column list and keeps one channel selected. The fragment
 * copies the channel list at creation and can trim it to a few entries plus the selected one. It
 * then hands the list to a PayChannelAdapter whose taps come back through select. Every change
 * goes through select: a tap, the first selection after the view is built, or selectChannelType.
 * select records the key, updates the adapter, then tells the switch listener and finally the
 * select listener.
 */
package com.netease.mpay.pay.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.channelselector.ChannelSelectorFragment;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel list of the v2 checkstand. Each selection, the first one included, is reported to the
 * select listener; the switch listener learns whether the selected channel is a QR channel, whose
 * code the page shows in place of the pay info.
 */
public class ChannelSelector2Fragment extends ChannelSelectorFragment {
    public interface OnSwitchListener {
        void onSwitched(boolean qr);
    }

    private String orderNo;
    /**
     * A copy of the caller's list, so later changes to that list do not reach the view; only
     * onChannelsChanged replaces it.
     */
    private List<OrderInit.PayChannel> channels = new ArrayList<>();
    /**
     * Kept in the fragment as well as in the adapter, so the selection is known before the view
     * exists and after it is gone.
     */
    private String selectedKey;
    private int visibleCount;
    private PayChannelAdapter.OnChannelSelectListener selectListener = PayChannelAdapter.OnChannelSelectListener.DEFAULT;
    private OnSwitchListener switchListener;
    private PayChannelAdapter adapter;

    /**
     * defaultKey becomes the initial selection. Both listeners are called on every select, the
     * first time from onViewCreated.
     */
    public static ChannelSelector2Fragment create(String orderNo, List<OrderInit.PayChannel> channels, String defaultKey,
                                                  PayChannelAdapter.OnChannelSelectListener selectListener, OnSwitchListener switchListener) {
        ChannelSelector2Fragment fragment = new ChannelSelector2Fragment();
        fragment.orderNo = orderNo;
        fragment.channels = new ArrayList<>(channels);
        fragment.selectedKey = defaultKey;
        fragment.selectListener = selectListener;
        fragment.switchListener = switchListener;
        return fragment;
    }

    /**
     * Shows only the first count channels (and the selected one); 0 shows all.
     */
    public ChannelSelector2Fragment setVisibleCount(int count) {
        // Read when the view is built and on channel changes, so it must be set before the
        // fragment's view is created to affect the first list.
        this.visibleCount = count;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // A grid with one span lays the channels out one per row.
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 1));
        // The adapter gets the trimmed list and the current key. Its selection callback goes
        // through select, so taps reach both listeners.
        adapter = new PayChannelAdapter(inflater.getContext(), orderNo, recyclerView, visibleChannels(), selectedKey, false,
                new PayChannelAdapter.OnChannelSelectListener() {
                    @Override
                    public void onPayChannelSelected(OrderInit.PayChannel channel) {
                        select(channel);
                    }
                });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports the adapter's initial selection, so the listeners learn of the default channel
        // without a tap. It runs after onCreateView, so select can update the adapter.
        OrderInit.PayChannel selected = adapter.getSelectedChannel();
        if (selected != null) {
            select(selected);
        }
    }

    private List<OrderInit.PayChannel> visibleChannels() {
        // Nothing is trimmed when no limit is set or the list already fits; for example, 3
        // channels with a limit of 5 are shown as they are.
        if (visibleCount <= 0 || channels.size() <= visibleCount) {
            return channels;
        }
        // With channels A, B, C, D, E, a limit of 2 and E selected, the list becomes A, B, E: the
        // selected channel is appended so it stays visible.
        List<OrderInit.PayChannel> visible = new ArrayList<>(channels.subList(0, visibleCount));
        OrderInit.PayChannel selected = OrderInit.findChannel(channels, selectedKey);
        // A key that matches no channel adds nothing. A selected channel already among the first
        // entries is not added twice.
        if (selected != null && !visible.contains(selected)) {
            visible.add(selected);
        }
        return visible;
    }

    private void select(OrderInit.PayChannel channel) {
        // Stored first, so a later visibleChannels call keeps this channel visible even if it lies
        // past the limit.
        selectedKey = channel.type;
        // The adapter is null before onCreateView; the stored key then carries the selection into
        // the view when it is built.
        if (adapter != null) {
            adapter.updateSelection(channel.type);
        }
        if (switchListener != null) {
            switchListener.onSwitched(PayChannelUtils.isQrChannel(channel.type));
        }
        // Called last, after the QR switch, so the page has already chosen between the QR code and
        // the pay info when it learns the channel.
        selectListener.onPayChannelSelected(channel);
    }

    @Override
    public OrderInit.PayChannel getSelectedChannel() {
        // Once the view exists, the adapter's selection is returned. Before that, the stored key
        // is looked up, which gives null when no channel matches it.
        if (adapter != null) {
            return adapter.getSelectedChannel();
        }
        return OrderInit.findChannel(channels, selectedKey);
    }

    @Override
    public void selectChannelType(String type) {
        // Unknown types are ignored, leaving the selection and the listeners untouched.
        OrderInit.PayChannel channel = OrderInit.findChannel(channels, type);
        if (channel != null) {
            select(channel);
        }
    }

    @Override
    public void onChannelsChanged(List<OrderInit.PayChannel> channels) {
        // Neither listener is told of the change. The stored key is kept, and if findChannel no
        // longer finds it, visibleChannels appends nothing for it.
        this.channels = new ArrayList<>(channels);
        if (adapter != null) {
            adapter.setChannels(visibleChannels());
        }
    }
}
