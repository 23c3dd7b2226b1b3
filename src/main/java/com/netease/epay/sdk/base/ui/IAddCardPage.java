package com.netease.epay.sdk.base.ui;

/**
 * Marks the screens of adding a bank card (a risk check there runs for the card binding).
 */
public interface IAddCardPage {
}
