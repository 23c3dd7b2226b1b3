/*
 * A bank card option in the pay method chooser, titled by its bank name.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base_pay.R;

/**
 * A card of a given bank the merchant asks to pay with (bound or to bind).
 */
public class SpecificCardInfo extends BasePayChooser {
    public String bankId;
    public String bankName;
    public String cardType;
    public String quickPayId;

    @Override
    public String getTitle() {
        return bankName;
    }

    @Override
    public int getIconDefaultRes() {
        // Every such card falls back to the generic bank icon.
        return R.drawable.epaysdk_icon_bankdefault;
    }
}
