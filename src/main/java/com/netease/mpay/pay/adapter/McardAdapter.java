/*
 * Shows card prices as rows where one amount can be picked. Each row holds a normal view and a
 * selected view and shows only one of them. The chosen amount is kept in selectedAmount, which
 * starts null, so nothing is selected at first. A tap on a different amount stores it and rebinds
 * every row, so the old choice switches back to the normal view and the new one to the selected
 * view. Callers read the choice through getSelectedAmount.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.ThrottledClickListener;

public class McardAdapter extends RecyclerView.Adapter {

    public static class McardViewHolder extends RecyclerView.ViewHolder {
        View normalView;
        View selectedView;

        TextView normalPrice;
        TextView selectedPrice;

        McardViewHolder(View view) {
            super(view);
            normalView = view.findViewById(R.id.netease_mpay__item_normal);
            selectedView = view.findViewById(R.id.netease_mpay__item_selected);
            normalPrice = (TextView) normalView.findViewById(R.id.netease_mpay__price);
            selectedPrice = (TextView) selectedView.findViewById(R.id.netease_mpay__price);
        }

        /**
         * Both views get the same text, e.g. 30 followed by the yuan unit, so switching views
         * never shows a stale price.
         */
        void setPrice(Context context, int price) {
            final String priceText = price + PluginHelper.getText(context, R.string.netease_mpay__price_unit_yuan);
            normalPrice.setText(priceText);
            selectedPrice.setText(priceText);
        }

        void setClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        void setSelected(boolean selected) {
            if (selected) {
                normalView.setVisibility(View.GONE);
                selectedView.setVisibility(View.VISIBLE);
            } else {
                normalView.setVisibility(View.VISIBLE);
                selectedView.setVisibility(View.GONE);
            }
        }
    }

    private Context context;
    private int[] amounts;

    /**
     * Null means no amount is picked. It is compared against int amounts by unboxing, which
     * happens only after the null check.
     */
    private Integer selectedAmount;

    public McardAdapter(Context context, int[] amounts) {
        this.context = context;
        this.amounts = amounts;
        selectedAmount = null;
    }

    public McardViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new McardViewHolder(LayoutInflater.from(context).inflate(
                R.layout.netease_mpay__mcard_price_item, parent, false));
    }

    public Integer getSelectedAmount() {
        return selectedAmount;
    }

    public void bindViewHolder(McardViewHolder holder, int position) {
        final int amount = amounts[position];
        holder.setPrice(context, amount);
        // Matching is by value, not position, so several rows with the same amount would all show
        // as selected.
        holder.setSelected(selectedAmount != null && selectedAmount == amount);
        holder.setClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // Tapping the current amount skips the refresh.
                if (selectedAmount == null || selectedAmount != amount) {
                    selectedAmount = amount;
                    notifyDataSetChanged();
                }
            }
        }.withClickAction());

    }

    @Override
    public int getItemCount() {
        // A null amounts array gives an empty list.
        return amounts != null ? amounts.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((McardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
