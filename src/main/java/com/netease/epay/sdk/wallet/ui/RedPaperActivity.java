/*
 * Reuses the web screen for the red-packet page by copying its address into the extra the web
 * screen reads.
 */
package com.netease.epay.sdk.wallet.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * The red-packet list of the wallet: the coupon page whose address the wallet home passes in
 * "key_redpaper_url", shown in the SDK's web screen.
 */
public class RedPaperActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Copied only on first creation and only when no "url" extra exists; an explicit url
        // always wins.
        if (savedInstanceState == null && getIntent().getStringExtra("url") == null) {
            // Done before super.onCreate so the address is in place before WebViewActivity's own
            // setup runs.
            getIntent().putExtra("url", getIntent().getStringExtra("key_redpaper_url"));
        }
        super.onCreate(savedInstanceState);
    }
}
