/*
 * Carries one of two QR-code payment shapes through an Intent: OrderPay wraps a scanner response,
 * and OrderIndexPay holds an order id with a login response. fillBundle writes a PayType ordinal
 * under QR_CODE_PAY_ACTION and then that shape's fields. The Intent constructor reads the ordinal
 * first to choose which shape to rebuild.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.WebLoginResp;
import com.netease.mpay.server.response.QrScannerResponse;

public class QrCodePayData extends IntentData {
    public static abstract class PayInfo {
        public abstract String getOrderId();

        /**
         * An OrderPay is payable only when both its response and that response's order info exist,
         * and an OrderIndexPay only when its order id is neither null nor empty; any other
         * subclass is never payable.
         */
        public boolean isPayable() {
            if (this instanceof OrderPay) {
                OrderPay orderPay = (OrderPay) this;
                return orderPay.orderResp != null && orderPay.orderResp.orderInfo != null;
            } else if (this instanceof OrderIndexPay) {
                return !TextUtils.isEmpty(((OrderIndexPay) this).orderId);
            }
            return false;
        }
    }

    public static class OrderPay extends PayInfo {
        public QrScannerResponse orderResp;

        public OrderPay(QrScannerResponse orderResp) {
            this.orderResp = orderResp;
        }

        @Override
        public String getOrderId() {
            // Returns null rather than throwing when either the response or its order info is
            // missing.
            return orderResp != null && orderResp.orderInfo != null ? orderResp.orderInfo.orderId : null;
        }
    }

    public static class OrderIndexPay extends PayInfo {
        public String orderId;
        public WebLoginResp initPay;

        public OrderIndexPay(String orderId, WebLoginResp initPay) {
            this.orderId = orderId;
            this.initPay = initPay;
        }

        @Override
        public String getOrderId() {
            return this.orderId;
        }
    }

    public enum PayType {
        ORDER_PAY,
        ORDER_INDEX_PAY;

        // Returns null when the ordinal is out of range
        static PayType fromOrdinal(int ordinal) {
            try {
                return values()[ordinal];
            }catch (ArrayIndexOutOfBoundsException e) {
                Logger2.logException(e);
            }
            return null;
        }
    }

    public PayInfo payInfo;

    public QrCodePayData(CommonData data, PayInfo payInfo) {
        super(data);
        this.payInfo = payInfo;
    }

    public QrCodePayData(Intent intent) {
        super(intent);
        // fromOrdinal yields null for an unknown ordinal, which leaves payInfo null.
        PayType type = PayType.fromOrdinal(getInt(intent, IntentExtraKey.QR_CODE_PAY_ACTION));
        if (type == null) {
            payInfo = null;
        } else {
            switch (type) {
                case ORDER_PAY:
                    payInfo = new OrderPay(QrScannerResponse.fromIntent(intent));
                    break;
                case ORDER_INDEX_PAY:
                    // The order id is read back from QR_CODE_USER_UID, the same key fillBundle
                    // writes it under, so the two must change together.
                    payInfo = new OrderIndexPay(getString(intent, IntentExtraKey.QR_CODE_USER_UID),
                            (WebLoginResp) getSerializable(intent, IntentExtraKey.QR_CODE_INIT_PAY));
                    break;
                default:
                    payInfo = null;
            }
        }
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        // With no payInfo nothing is written, not even the PayType ordinal.
        if (payInfo == null) {
            return;
        }
        if (payInfo instanceof OrderPay) {
            // The Intent constructor feeds this ordinal to fromOrdinal, so the order of the
            // PayType constants must stay the same on both sides.
            putInt(bundle, IntentExtraKey.QR_CODE_PAY_ACTION, PayType.ORDER_PAY.ordinal());
            ((OrderPay) payInfo).orderResp.writeToBundle(bundle);
        } else if (payInfo instanceof OrderIndexPay) {
            putInt(bundle, IntentExtraKey.QR_CODE_PAY_ACTION, PayType.ORDER_INDEX_PAY.ordinal());
            putString(bundle, IntentExtraKey.QR_CODE_USER_UID, ((OrderIndexPay) payInfo).orderId);
            putSerializable(bundle, IntentExtraKey.QR_CODE_INIT_PAY, ((OrderIndexPay) payInfo).initPay);
        }
    }
}
