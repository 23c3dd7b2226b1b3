/*
 * Lists pay channels in rows drawn by PayChannelAdapter.ChannelViewHolder, highlighting the
 * channel whose type was chosen. Selection state lives in the ChannelListItem wrappers.
 * findAndSelect changes it without notifying, so each caller follows with notifyDataSetChanged to
 * redraw every row. The listener hears the initial choice from the constructor unless
 * suppressInitialCallback is set, every match found by setItems, and taps as the click handler
 * decides.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private List<ChannelListItem> items;
  private PayChannelAdapter.OnChannelSelectListener listener;
  private String selectedChannelName;	
  private boolean suppressInitialCallback;	

  public ChannelListAdapter(Context context, String selectedChannelName, List<OrderInit.PayChannel> channels, String selectedChannelType, 
                            PayChannelAdapter.OnChannelSelectListener listener) {	
    this(context, selectedChannelName, channels, selectedChannelType, listener, false);	
  }	

  /**
   * No notify call is needed here, since a new adapter has no observers yet. The flag only
   * silences this initial report and changes how taps on the already selected row behave.
   */
  public ChannelListAdapter(final Context context, String selectedChannelName, final List<OrderInit.PayChannel> channels, String selectedChannelType, 		
                            final PayChannelAdapter.OnChannelSelectListener listener, boolean suppressInitialCallback) {	
    this.context = context;
    this.selectedChannelName = selectedChannelName;
    this.listener = listener;
    this.suppressInitialCallback = suppressInitialCallback;
    items = new ArrayList<>();
    for (int i = 0; i < channels.size(); ++i) {
      items.add(new ChannelListItem(channels.get(i)));
    }
    OrderInit.PayChannel selected = ChannelListItem.findAndSelect(items, selectedChannelType);
    if (selected != null && !this.suppressInitialCallback) {
      this.listener.onPayChannelSelected(selected);
    }
  }

  /**
   * Changes the highlight without calling the listener; the tap handler reports the choice itself.
   */
  public void selectChannel(String channelType) {
    ChannelListItem.findAndSelect(items, channelType);
    notifyDataSetChanged();
  }

  /**
   * Replaces all rows and reports the matched channel whether or not suppressInitialCallback is
   * set.
   */
  public void setItems(List<OrderInit.PayChannel> channels, String selectedChannelType) {
    items.clear();
    for (int i = 0; i < channels.size(); ++i) {
      items.add(new ChannelListItem(channels.get(i)));
    }
    OrderInit.PayChannel selected = ChannelListItem.findAndSelect(items, selectedChannelType);
    if (selected != null) {
      listener.onPayChannelSelected(selected);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
    final ChannelListItem item = items.get(position);
    ((PayChannelAdapter.ChannelViewHolder) holder).bind(context, selectedChannelName, item, new ThrottledClickListener() {
      @Override
      protected void onViewClick(View v) {
        OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
        // A tap on an unselected row selects it and reports it. A tap on the already selected row
        // is ignored by default, but with suppressInitialCallback set it reports the same channel
        // again.
        if (!item.selected) {
          selectChannel(channel.type);
        } else if (!suppressInitialCallback) {
          return;
        }
        listener.onPayChannelSelected(channel);
      }
    }.withClickAction());
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(context);
    return new PayChannelAdapter.ChannelViewHolder(inflater.inflate(R.layout.netease_mpay__pay_channel2, parent, false));
  }

  static class ChannelListItem extends PayChannelAdapter.SelectableItem {

    public ChannelListItem(OrderInit.PayChannel data) {
      super(data);
    }

    /**
     * Returns the channel whose type equals channelType, or null if none does. Reaching an already
     * selected match stops the loop and leaves later rows untouched. Otherwise every non-matching
     * row is cleared.
     */
    static OrderInit.PayChannel findAndSelect(final List<ChannelListItem> items, final String channelType) {
      OrderInit.PayChannel selected = null;
      for (ChannelListItem item : items) {
        OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
        if (TextUtils.equals(channel.type, channelType)) {
          if (item.selected) {
            selected = channel;
            break;
          }
          item.setSelected(true);
          selected = channel;
        } else  {
          item.setSelected(false);
        }
      }
      return selected;
    }
  }
}
