/*
 * Plain holder with one public field, the sub-order id, and no logic.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Answer of add_merchantWallet_sub_order: the wallet's sub-order of a merchant order.
 */
public class CombinationEpayOrder {
    public String merchantWalletSubOrderId;
}
