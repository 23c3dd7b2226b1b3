package com.netease.mpay.intent;

/**
 * An order-index pay ended: the scanner page goes on to fetch the order for the bound account,
 * so it comes back as a BindResult.
 */
public class OrderIndexResult extends BindResult {
}
