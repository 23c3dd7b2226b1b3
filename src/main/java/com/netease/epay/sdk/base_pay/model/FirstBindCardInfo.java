/*
 * Turns a recommended bank into a chooser line titled with bankName and drawn with the default
 * bank icon; everything else comes from BasePayChooser.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base_pay.R;

/**
 * A bank the cashier recommends binding a first card of, as a pay method.
 */
public class FirstBindCardInfo extends BasePayChooser {
    public String bankStyleId;
    public String bankName;
    public boolean supportGateSign;

    @Override
    public String getTitle() {
        return bankName;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_bankdefault;
    }
}
