/*
 * Pay-page arguments for a deposit order: the display price, the deposit price and the parsed
 * DepositOrderResp, which travels as a Parcelable. The building constructor always marks the data
 * as prepay.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.server.response.DepositOrderResp;

public class DepositOrderData extends BaseLoginData {
    public String price;
    public String depositOrderPrice;
    public DepositOrderResp depositOrder;

    public DepositOrderData(Intent intent) {
        super(intent);
        price = getString(intent, IntentExtraKey.PRICE);
        depositOrderPrice = getString(intent, IntentExtraKey.DEPOSIT_ORDER_PRICE);
        // The cast takes the stored Parcelable to be a DepositOrderResp.
        depositOrder = (DepositOrderResp) getParcelable(intent, IntentExtraKey.DEPOSIT_ORDER_DATA);
    }

    public DepositOrderData(CommonData common, String uid, String price, String depositOrderPrice, DepositOrderResp depositOrder) {
        super(common, uid, true);
        this.price = price;
        this.depositOrderPrice = depositOrderPrice;
        this.depositOrder = depositOrder;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        // An empty or null price is left out, while depositOrderPrice and depositOrder are passed
        // to the put helpers as they are.
        if (!TextUtils.isEmpty(price)) {
            putString(bundle, IntentExtraKey.PRICE, price);
        }
        putString(bundle, IntentExtraKey.DEPOSIT_ORDER_PRICE, depositOrderPrice);
        putParcelable(bundle, IntentExtraKey.DEPOSIT_ORDER_DATA, depositOrder);
    }
}
