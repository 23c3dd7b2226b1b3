/*
 * Shows pay channels in the landscape picker as recycler rows, and a selected row can expand into
 * an inline panel built from a PayChannelItem. The adapter owns one selectable wrapper per
 * channel. Selection goes through findAndSelect, which marks the row whose channel type matches,
 * clears the others and refreshes only the rows it changed. The adapter then reports the chosen
 * channel to the listener in the shared ChannelListState. The constructor applies the state's
 * selected type at once, and tapping an unselected row selects it and scrolls it to the top.
 */
package com.netease.mpay.pay.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.channelselector.LandChannelListFragment;
import com.netease.mpay.pay.channelselector.PayChannelItem;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道选项 横版，扩展了大渠道的支付项内容
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final List<ChannelAdapterItem> items = new ArrayList<>();
  private final RecyclerView recyclerView;
  private final FragmentManager fragmentManager;
  private final LandChannelListFragment.ChannelListState payData;

  public ChannelAdapter(RecyclerView recyclerView, FragmentManager fragmentManager,
      @NonNull LandChannelListFragment.ChannelListState payData) {
    this.recyclerView = recyclerView;
    this.fragmentManager = fragmentManager;
    this.payData = payData;
    loadItems(payData.channels);
    // Applies the preselected type right away so the listener learns the initial channel. If no
    // channel has that type, nothing is selected and no callback fires.
    OrderInit.PayChannel selected = ChannelAdapterItem.findAndSelect(this, items, payData.selectedType);
    if (selected != null) {
      payData.channelListener.onPayChannelSelected(selected);
    }
  }

  private void loadItems(List<OrderInit.PayChannel> channels) {
    items.clear();
    for (int i = 0; i < channels.size(); i++) {
      items.add(new ChannelAdapterItem(channels.get(i)));
    }
  }

  public OrderInit.PayChannel getSelectedChannel() {
    for (ChannelAdapterItem item : items) {
      if (item.selected && item.data instanceof OrderInit.PayChannel) {
        return (OrderInit.PayChannel) item.data;
      }
    }
    return null;
  }

  /**
   * Reports the choice even when the channel was already selected, because findAndSelect returns
   * the match either way.
   */
  public void selectChannel(String channel) {
    OrderInit.PayChannel selected = ChannelAdapterItem.findAndSelect(this, items, channel);
    if (selected != null) {
      payData.channelListener.onPayChannelSelected(selected);
    }
  }

  /**
   * New channels go after the existing ones and start unselected. Only the inserted range is
   * announced, so existing rows keep their bound state.
   */
  public void appendChannels(List<OrderInit.PayChannel> channels) {
    int positionStart = items.size();
    for (int i = 0; i < channels.size(); i++) {
      items.add(new ChannelAdapterItem(channels.get(i)));
    }
    notifyItemRangeInserted(positionStart, channels.size());
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
    final ChannelAdapterItem item = items.get(position);
    ((ChannelViewHolder) holder).bind(item, fragmentManager, payData, new ThrottledClickListener() {
      @Override
      protected void onViewClick(View v) {
        OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
        if (!item.selected) {
          selectChannel(channel.type);
          // The position is read at click time, so the scroll targets the row's current place;
          // offset 0 puts it at the top.
          CommonUtil.scrollToPositionWithOffset2(recyclerView, holder.getAdapterPosition(), 0);
        }
      }
    }.withClickAction());
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.netease_mpay__pay_v3_land_common_list_item, parent, false);
    return new ChannelAdapter.ChannelViewHolder(view);
  }

  static class ChannelAdapterItem extends PayChannelAdapter.SelectableItem {
    public ChannelAdapterItem(OrderInit.PayChannel data) {
      super(data);
    }

    /**
     * Walks the items once, selecting the one whose type equals channel and clearing the rest. It
     * calls notifyItemChanged only for rows whose state changed. If the match was already
     * selected, the loop stops there and rows after it are not revisited. Returns the matching
     * channel, or null when no type matches. TextUtils.equals counts two nulls as equal, so a null
     * channel matches a channel whose type is null.
     */
    static OrderInit.PayChannel findAndSelect(final RecyclerView.Adapter adapter,
        final List<ChannelAdapterItem> items, final String channel) {
      OrderInit.PayChannel selected = null;
      for (int i = 0; i < items.size(); i++) {
        ChannelAdapterItem item = items.get(i);
        OrderInit.PayChannel channelData = (OrderInit.PayChannel) item.data;
        if (TextUtils.equals(channelData.type, channel)) {
          if (item.selected) {
            selected = channelData;
            break;
          } else {
            item.setSelected(true);
            adapter.notifyItemChanged(i);
            selected = channelData;
          }
        } else {
          if (item.setSelected(false)) {
            adapter.notifyItemChanged(i);
          }
        }
      }
      return selected;
    }
  }

  static class ChannelViewHolder extends RecyclerView.ViewHolder {

    Context context;

    ImageView icon;
    TextView nameText;
    TextView hotTag;
    CheckBox checkBox;
    FrameLayout expandedContainer;

    public ChannelViewHolder(@NonNull View itemView) {
      super(itemView);
      context = itemView.getContext();
      icon = itemView.findViewById(R.id.netease_mpay__channel_icon);
      nameText = itemView.findViewById(R.id.netease_mpay__channel_name);
      hotTag = itemView.findViewById(R.id.netease_mpay__channel_hot1);
      checkBox = itemView.findViewById(R.id.netease_mpay__cb_is_selected);
      expandedContainer = itemView.findViewById(R.id.netease_mpay__fl_selected_expanded);
    }

    private void bindExpandedPanel(OrderInit.PayChannel channel,
        boolean selected, FragmentManager fragmentManager, LandChannelListFragment.ChannelListState payData) {
      checkBox.setChecked(selected);
      // The panel appears only when CommonUtil.shouldShowTip allows it for this channel and
      // selection state. A hidden panel keeps its old child views, just marked GONE.
      boolean expandContent = CommonUtil.shouldShowTip(channel, selected);
      expandedContainer.setVisibility(expandContent ? View.VISIBLE : View.GONE);
      if (!expandContent) {
        return;
      }
      // The holder's context is cast to Activity, so the item view must be inflated from an
      // Activity context.
      PayChannelItem.ItemState itemState = new PayChannelItem.ItemState((Activity) context);
      itemState.paySession = payData.paySession;
      itemState.channel = channel;
      itemState.payHandler = payData.payHandler;
      PayChannelItem lilItem = PayChannelItem.create(itemState);
      // Old children are removed first; otherwise a recycled holder would stack one more panel on
      // every bind.
      expandedContainer.removeAllViews();
      View lilItemView = lilItem.createView(LayoutInflater.from(context), expandedContainer, null);
      expandedContainer.addView(lilItemView);
    }

    public void bind(ChannelAdapterItem item, FragmentManager fragmentManager,
        LandChannelListFragment.ChannelListState payData, View.OnClickListener clickListener) {
      if (item == null || !(item.data instanceof OrderInit.PayChannel)) {
        return;
      }
      OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
      // Icon size is twice the ic_22 dimension in pixels, e.g. 44 when that dimension resolves to
      // 22.
      int iconSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
      ImageLoader.load(icon, channel.imageUrl, iconSize, channel.getIconRes());
      nameText.setText(channel.name);
      CommonUtil.setChannelTitle(channel, hotTag);
      bindExpandedPanel(channel, item.selected, fragmentManager, payData);
      itemView.setOnClickListener(clickListener);
      MCountTracker.getInstance().trackViewClick(itemView, channel.type);
    }
  }
}
