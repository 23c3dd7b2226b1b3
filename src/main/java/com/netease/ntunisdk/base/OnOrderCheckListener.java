/*
 * SdkBase may send web-payment orders to a separate listener of this type.
 */
package com.netease.ntunisdk.base;

/** Order results of the channel: checked (paid, failed, cancelled) and consumed. */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);

    void orderConsumeDone(OrderInfo orderInfo);
}
