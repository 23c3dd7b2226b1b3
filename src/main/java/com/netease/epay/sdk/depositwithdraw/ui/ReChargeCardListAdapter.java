/*
 * Shows each card type's name in a one-line platform row, reusing recycled rows.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.depositwithdraw.model.RechargeCard;

/**
 * Rows of the recharge card types; an unavailable type is shown disabled.
 */
public class ReChargeCardListAdapter extends BaseSDKAdapter<RechargeCard> {
    public ReChargeCardListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        RechargeCard card = getItem(position);
        TextView tv = (TextView) row.findViewById(android.R.id.text1);
        tv.setText(card == null ? "" : card.rechargeCardName);
        // Only the text is disabled, which dims it; a null item and an unavailable type both show
        // disabled, and a reused row is always set again.
        tv.setEnabled(card != null && card.available);
        return row;
    }
}
