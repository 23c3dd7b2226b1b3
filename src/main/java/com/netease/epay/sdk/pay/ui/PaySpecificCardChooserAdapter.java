/*
 * Fills the pay-method chooser with the recommended cards only: prepareData calls
 * addSpecificCardInfo and nothing else.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;

/**
 * The chooser's list of recommended cards to bind and pay with (payMethods RECOMMEND_BIND_CARD):
 * PayData.specificCardInfos only.
 */
public class PaySpecificCardChooserAdapter extends PayChooserAdapter {

    public PaySpecificCardChooserAdapter(Context context) {
        super(context);
    }

    @Override
    protected void prepareData() {
        addSpecificCardInfo();
    }
}
