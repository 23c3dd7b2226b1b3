/*
 * Lets a pay method add a clickable link to its chooser line and handle the click.
 */
package com.netease.epay.sdk.base_pay.listener;

import android.content.Context;

/**
 * A pay method whose chooser line shows a link (text resource, 0 for none) and acts on its click.
 */
public interface PayChooserLinkListener {
    int getLinkTextRes();

    void onLinkClick(Context context);
}
