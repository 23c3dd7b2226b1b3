/*
 * Shows each face value in a two-line platform row: the value with 元 appended above its
 * description.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.depositwithdraw.model.RechargeCard;

/**
 * Rows of a recharge card's face values with their descriptions.
 */
public class ReChargeCardFaceValueListAdapter extends BaseSDKAdapter<RechargeCard.FaceValueModel> {
    public ReChargeCardFaceValueListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated against parent without being attached,
        // as an adapter's row must be.
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        RechargeCard.FaceValueModel face = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(face == null ? "" : face.faceValue + "元");
        ((TextView) row.findViewById(android.R.id.text2)).setText(face == null ? "" : face.faceValueDesc);
        return row;
    }
}
