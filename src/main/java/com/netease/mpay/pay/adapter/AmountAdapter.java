/*
 * Lists deposit amounts as recycler rows, each showing the amount with a points unit and its
 * formatted price with a yuan unit. Tapping a row's select view passes the formatted price, not
 * the raw amount, to the listener given at construction. The raw amount is the click-tracking tag
 * for that view. The public bind and create methods do the work, and the overridden RecyclerView
 * callbacks only delegate to them.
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
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;

public class AmountAdapter extends RecyclerView.Adapter {

    public interface OnAmountSelectListener {
        void onAmountSelected(String amount);
    }

    public static class AmountViewHolder extends RecyclerView.ViewHolder {
        TextView amountText;
        TextView priceText;
        View selectView;

        AmountViewHolder(View view) {
            super(view);
            amountText = (TextView) view.findViewById(R.id.netease_mpay__amount);
            priceText = (TextView) view.findViewById(R.id.netease_mpay__amount_price);
            selectView = view.findViewById(R.id.netease_mpay__select);
        }
    }

    private Context context;
    private int[] amounts;
    private OnAmountSelectListener listener;

    public AmountAdapter(Context context, int[] amounts, OnAmountSelectListener listener) {
        this.context = context;
        this.amounts = amounts;
        this.listener = listener;
    }

    /**
     * Position indexes the amounts array directly, so it must be below getItemCount. A new
     * throttled listener is set on every bind, replacing the one from the row a recycled holder
     * showed before. A null listener makes taps do nothing.
     */
    public void bindViewHolder(AmountViewHolder holder, int position) {
        final int amount = amounts[position];
        holder.amountText.setText(amount + PluginHelper.getText(context, R.string.netease_mpay__price_unit_dian));
        final String priceValue = OrderInit.formatPrice(amount);
        holder.priceText.setText(OrderInit.formatPrice(amount) +
                PluginHelper.getText(context, R.string.netease_mpay__price_unit_yuan));
        holder.selectView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (listener != null) {
                    listener.onAmountSelected(priceValue);
                }
            }
        }.withClickAction());

        MCountTracker.getInstance().trackViewClick(holder.selectView, String.valueOf(amount));
    }

    public AmountViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new AmountViewHolder(LayoutInflater.from(context).inflate(
                R.layout.netease_mpay__deposit_amount_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null amounts array gives an empty list rather than an exception.
        return amounts != null ? amounts.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AmountViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
