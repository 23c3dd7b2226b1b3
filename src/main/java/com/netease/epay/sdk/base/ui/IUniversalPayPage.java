package com.netease.epay.sdk.base.ui;

/**
 * Marks a page of the universal (add-card) pay (its events are tracked as such).
 */
public interface IUniversalPayPage {
}
