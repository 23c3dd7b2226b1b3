/*
 * Binds an Epay channel row in the pay channel list: icon, name, tag, discount, bind-account tip
 * and a horizontal list of sub pay methods that is always expanded. The sub-method list is set up
 * once per holder. Binds after that only update the checkbox and the selected sub method. When
 * there are more than two sub methods, a next-page button scrolls the list forward and hides
 * itself at the right end. bind must call setupSubMethods before updateSelection, because the
 * latter uses the adapter created there.
 */
package com.netease.mpay.pay.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.adapter.PortEpayItemListAdapter;
import com.netease.mpay.pay.decoration.RightSpacingDecoration;
import com.netease.mpay.pay.channelselector.PortCommonListFragment;
import com.netease.mpay.pay.fragment.model.PayParams;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.image.ImageLoader;

public class EpayViewHolder extends PayChannelViewHolder {

    // 渠道标签
    private TextView hotTag;

    // 渠道的折扣信息
    private TextView discountInfo;

    // 展开区域，始终显示
    private View expandedContainer;

    // 子类支付方式列表，数量大于2时显示下一页按钮
    private RecyclerView subMethodList;
    /**
     * Shown only when there are more than two sub methods.
     */
    private View nextPageButton;

    // 绑定账户提示
    private TextView bindAccountTip;

    /**
     * Created on the first bind and kept for later binds; null until then.
     */
    private PortEpayItemListAdapter subMethodAdapter;

    public EpayViewHolder(View itemView) {
        super(itemView);
        hotTag = itemView.findViewById(R.id.netease_mpay__channel_hot1);
        discountInfo = itemView.findViewById(R.id.netease_mpay__epay_channel_discount_info);
        expandedContainer = itemView.findViewById(R.id.netease_mpay__ll_epay_selected_expanded);
        subMethodList = itemView.findViewById(R.id.netease_mpay__pay_rv_epay_sub_methods);
        nextPageButton = itemView.findViewById(R.id.netease_mpay__pay_tv_epay_next_page);
        bindAccountTip = itemView.findViewById(R.id.netease_mpay__pay_tv_bind_account_tip);
    }

    /**
     * Scrolls one visible page ahead. E.g. last visible 2, 3 children, 10 items: min(5, 9) = 5, so
     * it scrolls to 5. With no items the target is -1 and nothing happens.
     */
    private void scrollToNextPage() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) subMethodList.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int startPos = layoutManager.findLastVisibleItemPosition();
        int itemCount = layoutManager.getChildCount();
        int totalCount = layoutManager.getItemCount();
        int newTop = Math.min(startPos + itemCount, totalCount - 1);
        if (newTop < 0 || newTop >= totalCount) {
            return;
        }

        subMethodList.smoothScrollToPosition(newTop);
    }

    private void bindChannelInfo(OrderInit.PayChannel channel) {
        // Twice the 22 icon dimension, in pixels, is used as the load size.
        int logoSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
        ImageLoader.load(channelIcon, channel.imageUrl, logoSize, channel.getIconRes());
        channelName.setText(channel.name);

        CommonUtil.setChannelTitle(channel, hotTag);
        CommonUtil.setChannelDesc(channel, discountInfo);
        CommonUtil.setTextOrHide(((OrderInit.SubPayMethod) null).findBindAccountDescription(channel), bindAccountTip);
    }

    /**
     * Returns early once an adapter exists, so the layout manager, adapter and page-button
     * listeners are set up only from the channel and payParams of the first bind.
     */
    private void setupSubMethods(OrderInit.PayChannel channel, PayParams payParams) {
        if (subMethodAdapter != null) {
            // no need to reset adapter
            return;
        }
        subMethodList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        int spacing = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_8);
        // Checks the count so the right spacing is not added again when the list already has a
        // decoration.
        if (subMethodList.getItemDecorationCount() == 0) {
            // add item offset once
            subMethodList.addItemDecoration(new RightSpacingDecoration(spacing));
        }

        subMethodAdapter = new PortEpayItemListAdapter(context, subMethodList, payParams);
        subMethodList.setAdapter(subMethodAdapter);
        // E.g. 3 sub methods show the button; 2 or fewer hide it with GONE.
        boolean shouldShowPageButton = channel.getSubPayMethods().methods.size() > 2;
        if (!shouldShowPageButton) {
            nextPageButton.setVisibility(View.GONE);
        } else {
            nextPageButton.setVisibility(View.VISIBLE);
            ViewUtils.expandTouchAreaDefault(nextPageButton)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scrollToNextPage();
                        }
                    });

            // Uses INVISIBLE rather than GONE at the end, so the button keeps its space in the
            // layout.
            subMethodList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    nextPageButton.setVisibility(ViewUtils.isScrolledToHorizontalEnd(recyclerView) ? View.INVISIBLE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Needs subMethodAdapter to be set, so setupSubMethods must run first. Deselecting clears the
     * sub-method selection. Selecting keeps an existing choice, or else picks payParams' first
     * order and scrolls it to offset 0.
     */
    private void updateSelection(OrderInit.PayChannel channel, PayParams payParams, boolean isSelected) {
        selectedCheckBox.setChecked(isSelected);
        if (!isSelected) {
            subMethodAdapter.notifyPayMethodChanged(null);
            return;
        }
        if (subMethodAdapter.getSelectedOrder() == null) {
            // 没有选中子类需要默认选中第一个
            OrderInit.SubPayMethod firstOrder = payParams.getFirstOrder();
            // If payParams has no first order, null is passed and no sub method is selected.
            subMethodAdapter.notifyPayMethodChanged(firstOrder != null ? firstOrder.key : null);
            CommonUtil.scrollToPositionWithOffset2(subMethodList, subMethodAdapter.getSelectedPosition(), 0);
        }
    }

    @Override
    public void bind(PortCommonListAdapter.PayMethodItem payMethodItem, FragmentManager fragmentManager, PortCommonListFragment.ListArgs args, View.OnClickListener clickListener) {
        // Rows without a PayChannel are left unbound.
        if (payMethodItem == null || !(payMethodItem.data instanceof OrderInit.PayChannel)) {
            return;
        }
        Logger2.log("EpayViewHolder.onBindViewHolder: " + this.hashCode() + " " + payMethodItem.selected);
        OrderInit.PayChannel epayChannel = (OrderInit.PayChannel) payMethodItem.data;
        bindChannelInfo(epayChannel);

        // epay 组件一直展开
        expandedContainer.setVisibility(View.VISIBLE);
        // Must come before updateSelection, which uses the adapter this creates.
        setupSubMethods(epayChannel, payMethodItem.state);
        updateSelection(epayChannel, payMethodItem.state, payMethodItem.selected);

        itemView.setOnClickListener(clickListener);
        // Tracks clicks on the row under the channel type.
        MCountTracker.getInstance().trackViewClick(itemView, epayChannel.type);
    }
}
