/*
 * Opens the URL in this WebViewActivity subclass, passing it as the "url" extra.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;

/**
 * A help page (e.g. how to find a card number) over the current screen.
 */
public class WebViewDialogActivity extends WebViewActivity {

    public static void startActivity(Context context, String url) {
        // A null context starts nothing.
        if (context == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(context, WebViewDialogActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
