/*
 * Holds the order details returned by the order query, as one nested Order whose fields are all
 * plain strings.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Answer of query_order_info.htm: the order's details.
 */
public class QueryOrderInfo {
    public Order order;

    /**
     * The amounts and the time are kept as the server's text, so any parsing or formatting happens
     * where they are shown.
     */
    public static class Order {
        public String orderId;
        public String orderName;
        public String orderAmount;
        public String handFee;
        public String platformName;
        public String orderTime;
        public String behavior;
        public String userNotes;
        public String orderStatusDesc;
    }
}
