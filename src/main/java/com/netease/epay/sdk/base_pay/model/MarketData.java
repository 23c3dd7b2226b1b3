/*
 * Plain holder with two public text fields and no logic.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * A marketing line of the cashier (get_market_position.htm): its title and detail.
 */
public class MarketData {
    public String title;
    public String desc;
}
