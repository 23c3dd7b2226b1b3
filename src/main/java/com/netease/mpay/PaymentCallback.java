/*
 * Defines the callback that reports a finished payment with a result code, a PaymentResult and a
 * serializable PayData holding the order number.
 */
package com.netease.mpay;

import java.io.Serializable;

public  interface PaymentCallback {
    /**
     * 支付结束回调.
     */
    void onFinish(int result, PaymentResult errorCode, PayData values);

    class PayData implements Serializable {
        public String orderSn;

        public PayData(String orderSn) {
            this.orderSn = orderSn;
        }

        @Override
        public String toString() {
            return "PayData{" +
                    "orderSn='" + orderSn + '\'' +
                    '}';
        }
    }
}
