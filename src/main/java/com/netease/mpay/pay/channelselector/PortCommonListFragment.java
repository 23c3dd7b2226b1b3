/*
 * Shows payment channels in a RecyclerView inside a scroll view. The list starts collapsed with
 * only the first minVisibleCount channels and expands to the full list on a tap of the show-more
 * view, on any touch-down on the root, or on a fast fling once scrolled to the bottom.
 * onCreateView gives the adapter a trimmed copy of ListArgs and wraps its listener so that picks
 * near the list end scroll into view. showAllChannels appends the remaining channels once, guarded
 * by the expanded flag. selectChannel expands the list first when the target lies past the loaded
 * items, then selects it and scrolls to it.
 */
package com.netease.mpay.pay.channelselector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.decoration.EdgeSpacingDecoration;
import com.netease.mpay.pay.fragment.model.ChannelSelection;
import com.netease.mpay.pay.fragment.model.PayExtra;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.pay.listener.PayChannelHandler;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.CustomNestedScrollView;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PortCommonListFragment extends Fragment {
    private Context context;
    private View contentView;

    /**
     * Full arguments from the caller. onCreateView hands the adapter a trimmed copy, so this
     * config keeps every channel while the adapter may hold only a prefix of them.
     */
    private ListArgs config = new ListArgs();
    private PortCommonListAdapter adapter;
    private RecyclerView recyclerView;
    private View showMoreView;
    /**
     * True once the adapter holds every channel. onCreateView sets it, and after that only
     * showAllChannels changes it, always to true.
     */
    private boolean expanded = false;

    /**
     * Stores the given config by reference; onCreateView reads it later.
     */
    public static PortCommonListFragment newInstance(ListArgs config) {
        PortCommonListFragment fragment = new PortCommonListFragment();
        fragment.config = config;
        return fragment;
    }

    /**
     * The inflated root is the NestedScrollView that holds the list.
     */
    private void scrollToPosition(int index) {
        CommonUtil.scrollToItemInNestedScrollView(((NestedScrollView)contentView), recyclerView, index);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(padding));
        // Item animations are off, so appended or reselected rows change in place without
        // animating.
        recyclerView.setItemAnimator(null);

        // expanded is still false here because onCreateView assigns it only after this call, so
        // the fling hook is installed on first creation even when every channel fits.
        if (!expanded) {
            // Flings whose absolute velocity exceeds this dimension value expand the list.
            int maxFlingVelocity = getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            View view = contentView;
            if (view instanceof CustomNestedScrollView) {
                final CustomNestedScrollView scrollView = (CustomNestedScrollView) view;
                scrollView.setOnFlingListener(new CustomNestedScrollView.OnFlingListener() {
                    @Override
                    public void onFling(int velocity) {
                        Logger2.log("PortCommonListV3Fragment ScrollView onFling: " + velocity);
                        // Expands only when the list is collapsed, already at the bottom, and the
                        // fling is fast in either direction. For example, with a threshold of 60,
                        // a velocity of -80 expands the list.
                        if (expanded) {
                            return;
                        }
                        if (!scrollView.hasScroll2Bottom()) {
                            Logger2.log("PortCommonListV3Fragment ScrollView hasScroll2Bottom: false");
                            return;
                        }
                        if (Math.abs(velocity) > maxFlingVelocity) {
                            showAllChannels();
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends config.channels from the adapter's current count to the end; for example, with 8
     * channels and 3 shown it appends indexes 3 to 7. This relies on the adapter holding exactly a
     * prefix of config.channels and on onCreateView having set adapter and showMoreView.
     */
    private void showAllChannels() {
        if (expanded) {
            return;
        }
        expanded = true;
        showMoreView.setVisibility(View.GONE);
        adapter.appendChannels(config.channels.subList(adapter.getItemCount(), config.channels.size()));
    }

    /**
     * Does nothing before onCreateView builds the adapter. After that it only redraws the
     * adapter's current rows.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    public void selectChannel(ChannelSelection channelSelection) {
        if (channelSelection == null) {
            return;
        }
        if (contentView == null) {
            return;
        }
        if (adapter == null) {
            return;
        }

        // The index comes from the full list, so a channel beyond the collapsed prefix forces
        // expansion first. An unknown type gives -1, which the scroll helper rejects, but the
        // adapter is still asked to select it.
        int index = CommonUtil.indexOfChannel(config.channels, channelSelection.type);
        if (index >= adapter.getItemCount()) {
            showAllChannels();
        }

        adapter.selectMethod(channelSelection);
        scrollToPosition(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // This root must be a NestedScrollView, because scrollToPosition casts it to one.
        contentView = inflater.inflate(R.layout.netease_mpay__pay_v3_port_common_list, container, false);
        recyclerView = contentView.findViewById(R.id.netease_mpay__pay_rv_port_list);
        setupRecyclerView(recyclerView);

        // The adapter starts with only the first minVisibleCount channels
        ListArgs config = PortCommonListFragment.this.config.copy();
        // Clamps the count so subList stays in range; for example, minVisibleCount 5 with 3
        // channels gives 3.
        int minVisibleCount = Math.min(config.minVisibleCount, config.channels.size());
        // subList is a view of the same list object that this.config holds, because copy() shares
        // the channels reference; it is not a separate copy.
        config.channels = config.channels.subList(0, minVisibleCount);
        // The adapter gets this wrapper, which first forwards the pick to the caller's listener
        // and only then checks whether to scroll.
        config.listener = new PayChannelAdapter.OnChannelSelectListener() {
            @Override
            public void onPayChannelSelected(OrderInit.PayChannel payChannel) {
                PortCommonListFragment.this.config.listener.onPayChannelSelected(payChannel);

                // Scroll when the selection is among the last items of the list
                int selectedPosition = CommonUtil.indexOfChannel(PortCommonListFragment.this.config.channels, payChannel.type);
                // With 10 channels, positions 7, 8 and 9 scroll and an unknown type (-1) does not.
                // With 2 channels the bound is -1, so even -1 passes, but the scroll helper then
                // rejects it.
                if (selectedPosition >= PortCommonListFragment.this.config.channels.size() - 3) {
                    scrollToPosition(selectedPosition);
                }
            }
        };

        adapter = new PortCommonListAdapter(recyclerView, this.getChildFragmentManager(), config);
        recyclerView.setAdapter(adapter);

        showMoreView = contentView.findViewById(R.id.netease_mpay__show_more_channel);
        // The list starts expanded when trimming removed nothing, that is, when minVisibleCount is
        // at least the channel count.
        this.expanded = config.channels.size() == PortCommonListFragment.this.config.channels.size();
        if (this.expanded) {
            showMoreView.setVisibility(View.GONE);
        }
        else {
            ViewUtils.expandTouchAreaDefault(showMoreView).setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    showAllChannels();
                }
            }.withClickAction());
            // Any touch-down on the root expands a collapsed list. After expansion this listener
            // remains, but showAllChannels returns early.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showAllChannels();
                        return true;
                    }
                    return false;
                }
            });
        }

        return contentView;
    }

    /**
     * List inputs plus the pick listener. minVisibleCount is how many channels show before
     * expansion, and selection is the initially chosen channel.
     */
    public static class ListArgs {
        public PayExtra style = PayExtra.DEFAULT;
        public List<OrderInit.PayChannel> channels = new ArrayList<>();
        public int minVisibleCount;

        public ChannelSelection selection = ChannelSelection.EMPTY;
        public PayChannelHandler payMode = PayChannelHandler.NO_OP;
        public PayChannelAdapter.OnChannelSelectListener listener = PayChannelAdapter.OnChannelSelectListener.DEFAULT;

        public OrderInit.PayChannel getDefaultChannel() {
            OrderInit.PayChannel defaultChannel = OrderInit.findChannel(channels, "epay");
            if (defaultChannel == null) {
                defaultChannel = OrderInit.PayChannel.EMPTY;
            }
            return defaultChannel;
        }

        /**
         * Shallow copy: channels, style, selection and listener are shared with the source, which
         * is why onCreateView replaces channels with a subList rather than editing the list.
         */
        ListArgs copy() {
            ListArgs dest = new ListArgs();
            dest.style = style;
            dest.channels = channels;
            dest.minVisibleCount = minVisibleCount;
            dest.selection = selection;
            dest.payMode = payMode;
            dest.listener = listener;
            return dest;
        }
    }
}
