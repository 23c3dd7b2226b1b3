/*
 * Lists the sub pay methods of the default channel in the landscape electronic-currency picker,
 * each row showing an icon, name, descriptions and a checkbox. EpayItem wrappers hold each method
 * with its own selected flag. findAndSelect matches a method by key, flips the flags and refreshes
 * only the rows that changed, and the adapter then reports the method to payData.payMode. The
 * constructor restores the order's selected method only when it is enabled. Taps on disabled or
 * already selected rows do nothing.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.fragment.model.PayParams;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏游戏电子币选支付渠道
 */
public class EpayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Row wrappers in adapter order; their indexes are the positions passed to notifyItemChanged.
   */
  private final List<EpayItem> items = new ArrayList<>();
  private final Context context;
  private final PayParams payData;

  public EpayAdapter(@NonNull Context context, @NonNull PayParams data) {
    this.context = context;
    this.payData = data;
    // The default channel and its sub pay method list must be non-null here. Each method gets one
    // row, in list order.
    setItems(data.defaultChannel.getSubPayMethods().methods);
    OrderInit.SubPayMethod selectedOrder = data.getSelectedOrder();
    // A disabled saved method is skipped, so the list then starts with no selection and no
    // callback.
    if (selectedOrder != null && selectedOrder.enabled) {
      OrderInit.SubPayMethod curMethod = EpayItem.findAndSelect(this,
          items, selectedOrder.key);
      if (curMethod != null) {
        data.payMode.onPayMethodSelected(curMethod);
      }
    }
  }

  private void setItems(List<OrderInit.SubPayMethod> avaliable) {
    this.items.clear();
    for (int i = 0; i < avaliable.size(); i++) {
      EpayItem item = new EpayItem(avaliable.get(i));
      items.add(item);
    }
  }

  /**
   * Returns the first selected row's method, or null when nothing is selected.
   */
  public OrderInit.SubPayMethod getSelectedMethod() {
    for (EpayItem item : items) {
      if (item.selected && item.method != null) {
        return item.method;
      }
    }
    return null;
  }

  public void selectMethod(String channel) {
    OrderInit.SubPayMethod selected = EpayItem.findAndSelect(this, items, channel);
    if (selected != null) {
      payData.payMode.onPayMethodSelected(selected);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int pos) {
    final EpayItem item = items.get(pos);
    ((EpayViewHolder) holder).bind(item, new ThrottledClickListener() {
      @Override
      protected void onViewClick(View v) {
        OrderInit.SubPayMethod method = item.method;
        // Disabled methods are shown but cannot be picked. A tap on the selected row is also
        // dropped, so taps reach the mode listener only when the choice changes.
        if (!method.enabled) {
          return;
        }
        if (!item.selected) {
          selectMethod(method.key);
        }
      }
    }.withClickAction());
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.netease_mpay__pay_v3_land_epayitem_list_item, parent, false);
    return new EpayViewHolder(view);
  }

  private static class EpayItem {

    public OrderInit.SubPayMethod method;
    public boolean selected;

    public EpayItem(OrderInit.SubPayMethod data) {
      method = data;
      selected = false;
    }

    /**
     * Returns whether the flag flipped, e.g. false when clearing a row that was already cleared,
     * so callers can skip a redundant notifyItemChanged.
     */
    public boolean updateSelection(boolean updateTo) {
      boolean changed = selected != updateTo;
      selected = updateTo;
      return changed;
    }

    /**
     * Selects the row whose method key equals channel and clears the others in one pass. An
     * already selected match ends the loop at once, so rows after it keep their flags. Returns the
     * matching method or null; TextUtils.equals lets null keys match.
     */
    static OrderInit.SubPayMethod findAndSelect(final RecyclerView.Adapter adapter,
        final List<EpayItem> items, final String channel) {
      OrderInit.SubPayMethod selected = null;
      for (int i = 0; i < items.size(); i++) {
        EpayItem item = items.get(i);
        OrderInit.SubPayMethod channelData = item.method;
        if (TextUtils.equals(channelData.key, channel)) {
          if (item.selected) {
            selected = channelData;
            break;
          } else {
            item.updateSelection(true);
            adapter.notifyItemChanged(i);
            selected = channelData;
          }
        } else {
          if (item.updateSelection(false)) {
            adapter.notifyItemChanged(i);
          }
        }
      }
      return selected;
    }
  }

  private static class EpayViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    private ImageView icon;
    private TextView nameText;
    private CheckBox checkBox;
    private TextView discountInfo;
    private TextView otherInfo;
    private TextView bindAccountTip;

    public EpayViewHolder(@NonNull View itemView) {
      super(itemView);
      context = itemView.getContext();
      icon = itemView.findViewById(R.id.netease_mpay__method_icon);
      nameText = itemView.findViewById(R.id.netease_mpay__method_name);
      checkBox = itemView.findViewById(R.id.netease_mpay__cb_is_selected);
      discountInfo = itemView.findViewById(R.id.netease_mpay__epay_method_discount_info);
      otherInfo = itemView.findViewById(R.id.netease_mpay__method_other_info);
      bindAccountTip = itemView.findViewById(R.id.netease_mpay__pay_tv_bind_account_tip);
    }

    /**
     * A disabled method greys its checkbox; the enabled and checked states are set on every bind,
     * so a recycled view shows the current method's state.
     */
    private void updateCheckState(OrderInit.SubPayMethod payMethod, boolean selected) {
      checkBox.setEnabled(payMethod.enabled);
      checkBox.setChecked(selected);
    }

    public void bind(EpayItem item, View.OnClickListener clickListener) {
      if (item == null || item.method == null) {
        return;
      }
      OrderInit.SubPayMethod method = item.method;
      final int iconSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
      ImageLoader.load(icon, method.iconUrl, iconSize, method.getIconRes());
      nameText.setText(method.name);
      // Enabled methods use font_p22 and disabled ones font_p28. The color is set on every bind so
      // recycled rows do not keep the previous color.
      nameText.setTextColor(context.getResources().getColor(
          method.enabled ? R.color.netease_mpay__font_p22 : R.color.netease_mpay__font_p28));
      CommonUtil.setTextOrHide(method.getNormalDescription(), otherInfo);
      CommonUtil.setTextOrHide(method.getBindAccountDescription(), bindAccountTip);

      CommonUtil.setDescOrHide(method.getDiscountDesc(), discountInfo);
      updateCheckState(method, item.selected);
      itemView.setOnClickListener(clickListener);
      // The method's icon name is the click-tracking tag for this row.
      MCountTracker.getInstance().trackViewClick(itemView, method.getIconName());
    }
  }
}
