package com.netease.epay.sdk.pay.listener;

/**
 * A fragment of the cashier that may take the back key before its activity does.
 */
public interface BackPressedListener {
    /** @return true when the fragment handled the back key. */
    boolean handleBackPressed();
}
