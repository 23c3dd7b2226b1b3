/*
 * A RecyclerView adapter that lists the default channel's sub pay methods with a selectable row
 * for each. Each row is an EpayItem pairing a SubPayMethod with a selected flag. Selection changes
 * go through EpayItem.selectByOrderType, which updates the flags by key and refreshes only the
 * rows that changed. notifyPayMethodChanged forwards the chosen method to payData.payMode. The
 * constructor preselects the PayParams selected method when it is enabled, and a row click selects
 * its method unless it is disabled or already selected.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.fragment.model.PayParams;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.AutoScaleTextView;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PortEpayItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A method paired with its selection flag; new items start unselected.
     */
    private static class EpayItem {
        public EpayItem(OrderInit.SubPayMethod method) {
            order = method;
            selected = false;
        }

        public OrderInit.SubPayMethod order;
        public boolean selected;

        // Selects the item whose type matches and deselects the others; returns the matching method
        // (at once if it was already selected), or null if none matches.
        static OrderInit.SubPayMethod selectByOrderType(RecyclerView.Adapter adapter, List<EpayItem> eps, String orderType) {
            // Because of the early return, rows after an already selected match are not visited.
            // For example, with keys a, b, c and b already selected, selecting "b" returns at
            // index 1 and leaves c untouched.
            OrderInit.SubPayMethod ret = null;
            for (int i = 0; i < eps.size(); ++i) {
                EpayItem ep = eps.get(i);
                OrderInit.SubPayMethod orderItem = ep.order;
                if (TextUtils.equals(orderItem.key, orderType)) {
                    ret = orderItem;
                    if (!ep.selected) {
                        ep.setSelected(true);
                        adapter.notifyItemChanged(i);
                    } else {
                        return ret;
                    }
                } else {
                    boolean update = ep.setSelected(false);
                    if (update) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
            return ret;
        }


        public boolean setSelected(boolean newSelected) {
            // Reports whether the flag actually changed, so callers call notifyItemChanged only
            // for rows whose state changed.
            boolean update = selected != newSelected;
            selected = newSelected;
            return update;
        }
    }

    private static class EpayItemViewHolder extends RecyclerView.ViewHolder {
        View mainView;
        ImageView icon;
        AutoScaleTextView name;
        AutoScaleTextView discountInfo;
        Context context;

        TextView otherInfo;
        public EpayItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            mainView = itemView.findViewById(R.id.netease_mpay__pay_v3_port_epay_list_item_main);
            icon = (ImageView) itemView.findViewById(R.id.netease_mpay__method_icon);
            name = (AutoScaleTextView) itemView.findViewById(R.id.netease_mpay__method_name);
            discountInfo = (AutoScaleTextView) itemView.findViewById(R.id.netease_mpay__epay_method_discount_info);
            otherInfo = (TextView) itemView.findViewById(R.id.netease_mpay__method_other_info);
        }

        private void setItemSelected(OrderInit.SubPayMethod subPayMethod, boolean selected) {
            // Only the main view's selected state reflects the flag; that state drives the row's
            // selected look.
            mainView.setSelected(selected);
        }

        public void bind(final EpayItem item, View.OnClickListener clickListener) {
            // A null item or method leaves the row's views as they were.
            if (null == item || null == item.order) {
                return;
            }
            Logger2.debug("EpayItemViewHolder.onBindViewHolder: " + item.order + " " + item.selected);
            OrderInit.SubPayMethod method = item.order;

            // The requested icon size is twice the ic_22 dimension. getIconRes is passed alongside
            // the URL.
            int iconWidthPx = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageLoader.load(icon, method.iconUrl, iconWidthPx, method.getIconRes());

            // Only an enabled balanceCombinePay row gets a single auto-scaled line; every other
            // row allows two lines without scaling. Disabled rows use the p28 text colour instead
            // of p22.
            if (method.enabled && "balanceCombinePay".equals(method.key)) {
                name.setMaxLines(1);
                name.setAutoScale(true);
            }else{
                name.setMaxLines(2);
                name.setAutoScale(false);
            }
            name.setText(method.name);
            name.setTextColor(context.getResources().getColor(method.enabled ? R.color.netease_mpay__font_p22 : R.color.netease_mpay__font_p28));

            CommonUtil.setTextOrHide(method.getNormalDescription(),otherInfo);
            // Holders are reused across rows, so the discount text size is reset before the new
            // description is set or the view hidden.
            discountInfo.resetTextSize();
            CommonUtil.setDescOrHide(method.getDiscountDesc(), discountInfo);
            setItemSelected(method, item.selected);
            itemView.setOnClickListener(clickListener);
            MCountTracker.getInstance().trackViewClick(itemView,method.getIconName());
        }
    }

    private final Context context;
    private final RecyclerView recyclerView;

    private final PayParams payData;
    private final List<EpayItem> items = new ArrayList<>();

    public PortEpayItemListAdapter(Context context, RecyclerView recyclerView, PayParams payData) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.payData = payData;

        // Items are built before any selection. The preselection runs only for an enabled default
        // method, and payMode is told only when a row key matches it.
        setItems(payData.defaultChannel.getSubPayMethods().methods);
        OrderInit.SubPayMethod defMethod = payData.getSelectedOrder();
        if(defMethod != null && defMethod.enabled){
            OrderInit.SubPayMethod selOrder = EpayItem.selectByOrderType(this, items, defMethod.key);
            if(selOrder!=null){
                payData.payMode.onPayMethodSelected(selOrder);
            }
        }
    }

    private void setItems(List<OrderInit.SubPayMethod> orders) {
        // Clears the list first, so it ends holding exactly the given methods, in their order, all
        // unselected.
        items.clear();
        for (int i = 0; i < orders.size(); ++i) {
            OrderInit.SubPayMethod method = orders.get(i);
            items.add(new EpayItem(method));
        }
    }

    public OrderInit.SubPayMethod getSelectedOrder() {
        // Returns the first selected item's method, or null when nothing is selected.
        for (EpayItem ep : items) {
            if (ep.selected) {
                return ep.order;
            }
        }
        return null;
    }

    public void notifyPayMethodChanged(String orderType) {
        Logger2.debug("PortEpayItemListV3Adapter.notifyDataSetChanged: " + orderType);
        // An orderType that matches no key deselects every row, returns null, and leaves payMode
        // uninformed.
        OrderInit.SubPayMethod selOrder = EpayItem.selectByOrderType(this, items, orderType);
        if(selOrder!=null){
            payData.payMode.onPayMethodSelected(selOrder);
        }
    }

    public int getSelectedPosition() {
        int count = items.size();
        // Returns -1 when no row is selected.
        for (int i = 0; i < count; ++ i) {
            EpayItem ep = items.get(i);
            if (ep.selected) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A new click listener is bound on every bind, capturing this position's item.
        final EpayItem item = items.get(position);
        ((EpayItemViewHolder)holder).bind(item, new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                OrderInit.SubPayMethod method = item.order;
                // Disabled methods and the row already selected ignore clicks, so payMode hears
                // only about real changes to an enabled method.
                if(!method.enabled){
                    return;
                }
                if (item.selected) return;
                notifyPayMethodChanged(method.key);
            }
        }.withClickAction());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
        // parent is passed only so that its layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.netease_mpay__pay_v3_port_epayitem_list_item, parent, false);
        return new EpayItemViewHolder(v);
    }
}
