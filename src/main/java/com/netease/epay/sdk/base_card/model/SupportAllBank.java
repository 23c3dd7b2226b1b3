/*
 * Add-card bank with its index letter; getIconUrl turns a scheme-relative icon address into an
 * https one.
 */
package com.netease.epay.sdk.base_card.model;

/**
 * A bank of the add-card bank list, with its index letter (its maintenance state is the bank's, SupportAddBank.maintain).
 */
public class SupportAllBank extends SupportAddBank {
    public String index;

    public String getIconUrl() {
        if (iconUrl != null && iconUrl.startsWith("//")) {
            // Written back to the field, so later calls see the https form and no second prefix is
            // added.
            iconUrl = "https:" + iconUrl;
        }
        return iconUrl;
    }
}
