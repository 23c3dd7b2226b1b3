package com.netease.epay.sdk.base.ui;

/**
 * Marks a cashier page (its events are tracked as the cashier's).
 */
public interface IPayPage {
}
