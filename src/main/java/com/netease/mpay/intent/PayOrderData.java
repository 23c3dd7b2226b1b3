/*
 * Arguments for the order page: a refer code, the order id, the price and an optional balance.
 * Data built in code is always prepay.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayOrderData extends BaseLoginData {
    public int refer;
    public String orderId;
    public String price;
    public Integer balance;

    public PayOrderData(Intent intent) {
        super(intent);
        refer = getInt(intent, IntentExtraKey.REFER);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        price = getString(intent, IntentExtraKey.PRICE);
        balance = getInt(intent, IntentExtraKey.BALANCE);
        // A negative stored balance means no balance; for example, -1 is read back as null.
        if (balance < 0) {
            balance = null;
        }
    }

    public PayOrderData(CommonData common, String uid, int refer, String orderId, String price, Integer balance) {
        // isPrepay is fixed to true.
        super(common, uid, true);
        this.refer = refer;
        this.orderId = orderId;
        this.price = price;
        this.balance = balance;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);

        putInt(bundle, IntentExtraKey.REFER, refer);
        // An empty order id or price and a null balance are left out; refer is always written.
        if (!TextUtils.isEmpty(orderId)) {
            putString(bundle, IntentExtraKey.ORDER_ID, orderId);
        }
        if (!TextUtils.isEmpty(price)) {
            putString(bundle, IntentExtraKey.PRICE, price);
        }
        if (balance != null) {
            putInt(bundle, IntentExtraKey.BALANCE, balance);
        }
    }
}
