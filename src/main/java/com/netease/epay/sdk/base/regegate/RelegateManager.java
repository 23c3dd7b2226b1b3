/*
 * Holds the crypto strategy name in one shared instance. It starts as plain, and a non-empty
 * NEP_Crypto_Strategy value read from the cached remote configs replaces it.
 */
package com.netease.epay.sdk.base.regegate;

import android.content.Context;

import com.netease.epay.sdk.base.qconfig.ConfigQuery;

/**
 * Which crypto strategy the SDK's requests use: the remote config may demote it to the plain one
 * (session key only), which is also what this build runs.
 */
public class RelegateManager {
    public static final RelegateManager ins = new RelegateManager();
    private String cryptoStrategy = "plain";

    public void loadCryptoStrategy(Context context) {
        String strategy = ConfigQuery.getInstance().query("NEP_Crypto_Strategy");
        // An absent or empty value keeps the current strategy rather than resetting it, so a
        // loaded strategy stays until another non-empty value arrives.
        if (strategy != null && !strategy.isEmpty()) {
            cryptoStrategy = strategy;
        }
    }

    public String getCryptoStrategy() {
        return cryptoStrategy;
    }
}
