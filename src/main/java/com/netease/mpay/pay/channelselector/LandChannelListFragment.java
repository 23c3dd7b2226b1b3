/*
 * Shows the non-epay pay channels in a landscape list that starts with only the first visibleCount
 * channels and grows once to the full list. ChannelListState carries the input. onCreateView hands
 * ChannelAdapter a truncated copy, and expandList later appends the remaining channels from the
 * untouched listState.channels. Expansion is triggered by the show-more view, a fast fling at the
 * bottom of the scroll container, a touch-down on the container, or selecting a channel that is
 * not yet shown. create must supply the state before the view is built; selectChannel and
 * refreshList do nothing until onCreateView has run.
 */
package com.netease.mpay.pay.channelselector;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.netease.mpay.pay.adapter.ChannelAdapter;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.decoration.DividerItemDecoration2;
import com.netease.mpay.pay.fragment.model.PayExtra;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.pay.listener.PayChannelHandler;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.CustomNestedScrollView;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LandChannelListFragment extends Fragment {
    /**
     * Input bundle for the fragment; every field starts with a non-null placeholder, so a fresh
     * state can be read without null checks.
     */
    public static class ChannelListState{
        public PayExtra paySession = PayExtra.DEFAULT;
        // 全部的channel，无论是否已经显示
        public List<OrderInit.PayChannel> channels = new ArrayList<>();
        // 初始显示的数量
        public int visibleCount;
        public String selectedType = "";
        public PayChannelHandler payHandler = PayChannelHandler.NO_OP;
        public PayChannelAdapter.OnChannelSelectListener channelListener = PayChannelAdapter.OnChannelSelectListener.DEFAULT;

        /**
         * Returns null for an empty channel list, which expandOrSelectFirst checks before reading
         * the type.
         */
        public OrderInit.PayChannel firstChannel() {
            return channels.isEmpty() ? null : channels.get(0);
        }

        /**
         * Shallow copy: copy.channels is the same list object, so onCreateView swaps in a subList
         * view rather than trimming it, and listState.channels keeps every channel.
         */
        ChannelListState copy() {
            ChannelListState copy = new ChannelListState();
            copy.paySession = paySession;
            copy.channels = channels;
            copy.visibleCount = visibleCount;
            copy.selectedType = selectedType;
            copy.payHandler = payHandler;
            copy.channelListener = channelListener;
            return copy;
        }
    }

    private ChannelAdapter adapter;
    private ChannelListState listState = new ChannelListState();
    private RecyclerView channelList;
    private Context context;
    private View showMoreView;
    /**
     * Becomes true once all channels are in the adapter; expandList checks it so the hidden
     * channels are appended at most once.
     */
    private boolean expanded = false;
    /**
     * Holds the inflated root view; scrollToIndex casts it to NestedScrollView, so the layout root
     * must be one.
     */
    private View scrollContainer;

    public static LandChannelListFragment create(ChannelListState state) {
        LandChannelListFragment fragment = new LandChannelListFragment();
        fragment.listState = state;
        return fragment;
    }

    private void scrollToIndex(int index) {
        CommonUtil.scrollToItemInNestedScrollView((NestedScrollView) scrollContainer, channelList, index);
    }

    private void setupList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new DividerItemDecoration2(context));
        list.setItemAnimator(null);
        // 滑到底部后快速滑动时展开全部渠道
        if (!expanded) {
            // This pixel size doubles as a fling-speed threshold: if it resolves to 40, a fling of
            // -120 expands the list and one of 30 does not.
            final int space = this.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            if (scrollContainer instanceof CustomNestedScrollView) {
                final CustomNestedScrollView scrollView = (CustomNestedScrollView) scrollContainer;
                scrollView.setOnFlingListener(new CustomNestedScrollView.OnFlingListener() {
                    @Override
                    public void onFling(int velocityY) {
                        Logger2.log("LandCommonListV3Fragment ScrollView onFling: " + velocityY);
                        // The listener stays installed after expansion, so each later fling
                        // returns here without doing anything.
                        if (expanded) {
                            return;
                        }
                        if (!scrollView.hasScroll2Bottom()) {
                            Logger2.log("LandCommonListV3Fragment ScrollView hasScroll2Bottom: false");
                            return;
                        }
                        if (Math.abs(velocityY) > space) {
                            expandList();
                        }
                    }
                });
            }
        }
    }

    private void expandList() {
        if (expanded) {
            return;
        }
        expanded = true;
        showMoreView.setVisibility(View.GONE);
        // Treats adapter.getItemCount() as the number of channels already shown: with 8 channels
        // and 5 rows, indices 5 to 7 are appended.
        List<OrderInit.PayChannel> leftChannels = listState.channels.subList(adapter.getItemCount(),
                listState.channels.size());
        adapter.appendChannels(leftChannels);
    }

    /**
     * Runs on a touch-down on the container. If nothing is selected, it expands and selects the
     * first channel, but only when that channel has a non-empty type. If a channel is already
     * selected, it only expands.
     */
    private void expandOrSelectFirst() {
        if (adapter.getSelectedChannel() == null) {
            OrderInit.PayChannel firstChannel = listState.firstChannel();
            String firstType = firstChannel == null ? null : firstChannel.type;
            if (!TextUtils.isEmpty(firstType)) {
                expandList();
                selectChannel(firstType);
            }
        } else {
            expandList();
        }
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    public void refreshList() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    public void selectChannel(String channelType) {
        if (scrollContainer == null || adapter == null) {
            return;
        }
        // A null type clears the container's selected state; LandSelectorFragment passes null when
        // an epay method is chosen instead.
        scrollContainer.setSelected(channelType != null);
        int index = CommonUtil.indexOfChannel(listState.channels, channelType);
        // A channel past the rows shown so far is added by expanding before the adapter selects it
        // and the view scrolls to it.
        if (index >= adapter.getItemCount()) {
            expandList();
        }
        adapter.selectChannel(channelType);
        scrollToIndex(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getContext();
        final View rootView = inflater.inflate(R.layout.netease_mpay__pay_v3_land_common_list, container, false);
        scrollContainer = rootView;
        channelList = rootView.findViewById(R.id.netease_mpay__pay_rv_land_list);
        setupList(channelList);

        // Clamping to the list size keeps subList in range: visibleCount 5 with 3 channels gives 3
        // rows.
        ChannelListState acs = listState.copy();
        int visibleCount = Math.min(acs.visibleCount, acs.channels.size());
        acs.channels = acs.channels.subList(0, visibleCount);
        // Wraps the caller's listener: it marks the root selected, then forwards the choice. It
        // scrolls only for the last three channels of the full list, for example indices 7 to 9 of
        // 10.
        acs.channelListener = new PayChannelAdapter.OnChannelSelectListener() {
            @Override
            public void onPayChannelSelected(OrderInit.PayChannel channel) {
                rootView.setSelected(true);
                listState.channelListener.onPayChannelSelected(channel);

                int index = CommonUtil.indexOfChannel(listState.channels, channel.type);
                if (index >= listState.channels.size() - 3) { // 是最后三个item
                    scrollToIndex(index);
                }
            }
        };
        adapter = new ChannelAdapter(channelList, getChildFragmentManager(), acs);
        channelList.setAdapter(adapter);

        showMoreView = rootView.findViewById(R.id.netease_mpay__show_more_channel);

        // When every channel already fits, the fragment starts expanded and the show-more view is
        // hidden.
        expanded = acs.channels.size() == listState.channels.size();
        if (expanded) {
            showMoreView.setVisibility(View.GONE);
        } else {
            ViewUtils.expandTouchAreaDefault(showMoreView).setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    expandList();
                }
            }.withClickAction());
        }

        // Returning true consumes ACTION_DOWN on the container itself; every other action returns
        // false and is not handled here.
        scrollContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    expandOrSelectFirst();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }
}
