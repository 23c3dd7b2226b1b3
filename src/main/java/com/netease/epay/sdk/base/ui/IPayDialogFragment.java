package com.netease.epay.sdk.base.ui;

/**
 * Marks a pay-verification dialog of the cashier (password, ebank ...).
 */
public interface IPayDialogFragment {
}
