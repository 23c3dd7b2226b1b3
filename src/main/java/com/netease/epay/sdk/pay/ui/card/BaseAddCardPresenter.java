package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.widget.TextView;

import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

import java.util.Map;

/**
 * What the add-card steps share: the page they drive, the card holder's inputs they read from it,
 * and the discount line of a card's bank.
 */
public abstract class BaseAddCardPresenter<V> {

    protected abstract String getCertNo();

    protected abstract String getMobilePhone();

    protected abstract String getCVV2();

    protected abstract String getCardAccountName();

    protected abstract void trackData(Map<String, String> params);

    /** Shows what a card of the bank deducts (its amount), or nothing when it deducts nothing. */
    public void showDiscount(TextView tvDiscountTip, GetDeductionByBankMsg deductionMsg) {
        if (tvDiscountTip == null) {
            return;
        }
        if (deductionMsg == null || TextUtils.isEmpty(deductionMsg.couponDeductionAmount)) {
            tvDiscountTip.setText("");
        } else {
            tvDiscountTip.setText("立减" + deductionMsg.couponDeductionAmount + "元");
        }
    }
}
