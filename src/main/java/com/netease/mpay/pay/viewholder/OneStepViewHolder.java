/*
 * Binds a one-step pay channel row: icon, name, hot tag, an extra logo for one-step channels, and
 * a selection state. When CommonUtil decides a tip should show, the holder fills an expanded area
 * with a view built by PayChannelItem. It gets the session style and pay mode from the list args,
 * and rebuilds that view on every bind.
 */
package com.netease.mpay.pay.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.channelselector.PayChannelItem;
import com.netease.mpay.pay.channelselector.PortCommonListFragment;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.image.ImageLoader;

public class OneStepViewHolder extends PayChannelViewHolder {

    // 展示一键支付的图标
    private ImageView logoView;

    // 一键支付要显示的内容，选中时展开展示
    private FrameLayout expandedContainer;

    // 渠道标签
    private TextView hotTag;

    public OneStepViewHolder(View itemView) {
        super(itemView);
        hotTag = itemView.findViewById(R.id.netease_mpay__channel_hot1);
        logoView = itemView.findViewById(R.id.netease_mpay__one_step_payment_logo);
        expandedContainer = itemView.findViewById(R.id.netease_mpay__fl_selected_expanded);
    }

    /**
     * Sets the checkbox and main-layout selection first, then shows or hides the expanded area as
     * CommonUtil.shouldShowTip decides; when hidden, nothing else is built.
     */
    private void bindExpandedArea(OrderInit.PayChannel channel, boolean isSelected, FragmentManager fragmentManager, PortCommonListFragment.ListArgs args) {
        selectedCheckBox.setChecked(isSelected);
        mainLayout.setSelected(isSelected);
        boolean shouldShowExpanded = CommonUtil.shouldShowTip(channel, isSelected);
        expandedContainer.setVisibility(shouldShowExpanded ? View.VISIBLE : View.GONE);
        if (!shouldShowExpanded) {
            return;
        }

        // Casts the holder's context to Activity, so the item view must be inflated with an
        // Activity context.
        PayChannelItem.ItemState payChannelState = new PayChannelItem.ItemState((Activity) context);
        payChannelState.paySession = args.style;
        payChannelState.channel = channel;
        payChannelState.payHandler = args.payMode;
        PayChannelItem channelItem = PayChannelItem.create(payChannelState);
        // Removes the old view before adding the new one, so rebinding a recycled holder does not
        // stack several expanded views.
        expandedContainer.removeAllViews();
        View expandedView = channelItem.createView(LayoutInflater.from(context), expandedContainer, null);
        expandedContainer.addView(expandedView);
    }

    @Override
    public void bind(PortCommonListAdapter.PayMethodItem payMethodItem, FragmentManager fragmentManager, PortCommonListFragment.ListArgs args, View.OnClickListener clickListener) {
        if (payMethodItem == null || !(payMethodItem.data instanceof OrderInit.PayChannel)) {
            return;
        }
        OrderInit.PayChannel channel = (OrderInit.PayChannel) payMethodItem.data;
        int logoSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
        ImageLoader.load(channelIcon, channel.imageUrl, logoSize, channel.getIconRes());
        channelName.setText(channel.name);

        // The extra logo shows only when the channel reports itself as one-step.
        logoView.setVisibility(channel.isOneStep() ? View.VISIBLE : View.GONE);

        CommonUtil.setChannelTitle(channel, hotTag);

        bindExpandedArea(channel, payMethodItem.selected, fragmentManager, args);

        itemView.setOnClickListener(clickListener);
        MCountTracker.getInstance().trackViewClick(itemView, channel.type);
    }
}
