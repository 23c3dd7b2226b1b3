package com.netease.epay.sdk.base_card.model;

/**
 * A bank of the add-card bank list, with its index letter and maintenance state.
 */
public class SupportAllBank extends SupportAddBank {
    public String index;
    public boolean maintain;

    public String getIconUrl() {
        if (iconUrl != null && iconUrl.startsWith("//")) {
            iconUrl = "https:" + iconUrl;
        }
        return iconUrl;
    }
}
