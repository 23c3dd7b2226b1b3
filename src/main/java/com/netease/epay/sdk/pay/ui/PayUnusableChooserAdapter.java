/*
 * Reuses the chooser adapter with showUnusablePayMethod returning true, so its list holds the
 * methods that cannot pay this order.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;

/**
 * The chooser's list of the pay methods that cannot pay this order, shown greyed under the usable
 * ones.
 */
public class PayUnusableChooserAdapter extends PayChooserAdapter {

    public PayUnusableChooserAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean showUnusablePayMethod() {
        return true;
    }
}
