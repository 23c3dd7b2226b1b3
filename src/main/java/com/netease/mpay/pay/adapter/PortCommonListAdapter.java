/*
 * Lists pay channels in portrait form, binding rows through PayChannelViewHolder and keeping a
 * single cached holder for the "epay" row. Each row wraps a channel plus a PayParams object shared
 * by the rows built in the same pass; that object hands methodListener to the rows. Selection is
 * tracked as a ChannelSelection: findAndSelect marks the matching row and refreshes only rows
 * whose flag changed, and the chosen channel is passed to the page's listener. Row clicks run
 * selectMethod and scroll the row to offset 0, and epay sub-method picks do the same for the epay
 * row when the current selection is not of type "epay".
 */
package com.netease.mpay.pay.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.channelselector.PortCommonListFragment.ListArgs;
import com.netease.mpay.pay.fragment.model.ChannelSelection;
import com.netease.mpay.pay.fragment.model.PayParams;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.pay.listener.OnPayMethodSelectListener;
import com.netease.mpay.pay.viewholder.EpayViewHolder;
import com.netease.mpay.pay.viewholder.OneStepViewHolder;
import com.netease.mpay.pay.viewholder.PayChannelViewHolder;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class PortCommonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The single epay holder, returned for every view-type-0 request.
     */
    private EpayViewHolder epayHolder;
    public static class PayMethodItem extends PayChannelAdapter.SelectableItem {
        public PayParams state;

        public PayMethodItem(OrderInit.PayChannel channel, PayParams state) {
            super(channel);
            this.state = state;
        }

        /**
         * Selects the row whose channel type equals selection.type, deselects the rest, and
         * notifies only rows that changed. If the match is already selected it returns that
         * channel at once, so callers report it again; with no match it returns null.
         */
        static OrderInit.PayChannel findAndSelect(RecyclerView.Adapter adapter, List<PayMethodItem> items, ChannelSelection selection) {
            OrderInit.PayChannel result = null;
            for (int i = 0; i < items.size(); i++) {
                PayMethodItem item = items.get(i);
                OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
                if (TextUtils.equals(channel.type, selection.type)) {
                    if (item.selected)
                        return channel;
                    item.setSelected(true);
                    result = channel;
                    adapter.notifyItemChanged(i);
                } else {
                    if (item.setSelected(false))
                        adapter.notifyItemChanged(i);
                }
            }
            return result;
        }
    }

    private final RecyclerView recyclerView;
    private final FragmentManager fragmentManager;
    private final ListArgs pageData;
    private final List<PayMethodItem> items;
    /**
     * Current choice; starts as EMPTY and is updated by row clicks and epay sub-method picks.
     */
    private ChannelSelection selectedMethod;
    private final OnPayMethodSelectListener methodListener;
    /**
     * Position of the last "epay" channel in items, or -1 until one is seen.
     */
    private int epayIndex;
    private PayParams selectedState;

    public PortCommonListAdapter(RecyclerView recyclerView, FragmentManager fragmentManager, ListArgs pageData) {
        this.selectedMethod = ChannelSelection.EMPTY;
        this.epayIndex = -1;
        this.selectedState = PayParams.DEFAULT;
        // Built before rebuildChannels runs below, because createState stores it in the rows'
        // PayParams.
        this.methodListener = new OnPayMethodSelectListener() {
            @Override
            public void onPayMethodSelected(OrderInit.SubPayMethod payMethod) {
                Logger2.log("PortCommonListV3Adapter: onPayMethodSelected: " + payMethod);
                // Rows are reselected and the epay row scrolled to offset 0 only when the current
                // selection is not of type "epay". The outer listener gets the mocked epay channel
                // every time, so on such a pick it may hear both the matched row's channel and
                // this one.
                boolean isFirstEnter = "epay".equals(selectedMethod.type) == false;
                selectedMethod = ChannelSelection.fromEpayValue(payMethod.key);
                if (isFirstEnter) {
                    selectMethod(selectedMethod);
                    CommonUtil.scrollToPositionWithOffset2(recyclerView, epayIndex, 0);
                }
                // 外层也需要知道选中信息
                pageData.listener.onPayChannelSelected(new OrderInit.MockedEpayChannel(payMethod));
            }
        };
        this.recyclerView = recyclerView;
        this.fragmentManager = fragmentManager;
        this.pageData = pageData;
        this.items = new ArrayList<>();
        this.rebuildChannels(pageData.channels);
        // The initial selection comes from the page arguments; the listener is told only if a row
        // matched.
        OrderInit.PayChannel channel = PayMethodItem.findAndSelect(this, items, pageData.selection);
        if (null != channel) {
            this.selectedMethod = ChannelSelection.fromChannel(channel);
            pageData.listener.onPayChannelSelected(channel);
        }
    }

    /**
     * Snapshot of page settings plus methodListener; channelType is the page's initial selection
     * type, not the current one.
     */
    private PayParams createState() {
        PayParams state = new PayParams();
        state.style = pageData.style;
        state.defaultChannel = pageData.getDefaultChannel();
        state.channelType = pageData.selection.type;
        state.payMode = methodListener;
        return state;
    }

    /**
     * Replaces the page's channel list with the given one and rebuilds all rows against a fresh
     * shared state; it sends no change notifications itself.
     */
    private void rebuildChannels(List<OrderInit.PayChannel> channels) {
        this.pageData.channels = channels;
        this.selectedState = createState();
        this.items.clear();
        for (int i = 0; i < channels.size(); i++) {
            if ("epay".equals(channels.get(i).type)) {
                this.epayIndex = i;
            }
            this.items.add(new PayMethodItem(channels.get(i), selectedState));
        }
    }

    public void selectMethod(ChannelSelection method) {
        OrderInit.PayChannel channel = PayMethodItem.findAndSelect(this, this.items, method);
        if (null != channel)
            this.pageData.listener.onPayChannelSelected(channel);
    }

    public void appendChannels(List<OrderInit.PayChannel> channels) {
        // Copies the input before adding, then appends rows with a new state object, leaving
        // existing rows on their old one. Example: with 4 rows, appending two channels where the
        // second is "epay" sets epayIndex to 5 and notifies 2 items inserted at 4.
        List<OrderInit.PayChannel> _channels = new ArrayList<>(channels);
        this.pageData.channels.addAll(_channels);
        this.selectedState = createState();
        int insertPos = this.items.size();
        for (int i = 0; i < _channels.size(); i++) {
            if ("epay".equals(_channels.get(i).type)) {
                this.epayIndex = insertPos + i;
            }
            this.items.add(new PayMethodItem(_channels.get(i), selectedState));
        }
        notifyItemRangeInserted(insertPos, _channels.size());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for the epay channel and 1 for all others; onCreateViewHolder relies on these
        // values.
        return "epay".equals(((OrderInit.PayChannel) this.items.get(position).data).type) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PayMethodItem item = this.items.get(position);
        ((PayChannelViewHolder)holder).bind(item, this.fragmentManager, this.pageData, new ThrottledClickListener() {
            @Override
            protected void onViewClick(View view) {
                OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
                // The selection is stored even on a repeat click, but rows are reselected and
                // scrolled only when this row was not selected; the position is read at click
                // time, so earlier inserts do not misplace the scroll.
                selectedMethod = new ChannelSelection(channel.type);
                if (!item.selected) {
                    selectMethod(selectedMethod);
                    CommonUtil.scrollToPositionWithOffset2(recyclerView, holder.getAdapterPosition(), 0);
                }
            }
        }.withClickAction());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // At most one epay holder is created; later type-0 requests return that same instance.
        if (viewType == 0) {
            EpayViewHolder viewHolder;
            if (null != this.epayHolder) {
                return this.epayHolder;
            }
            viewHolder = new EpayViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.netease_mpay__pay_v3_port_epay_list_item, parent, false));
            this.epayHolder = viewHolder;
            return viewHolder;
        }
        return new OneStepViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.netease_mpay__pay_v3_port_common_list_item, parent, false));
    }
}
