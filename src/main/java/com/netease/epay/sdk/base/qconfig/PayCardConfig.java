/*
 * Reads the one-key add-card pay switch from NEP_Pay_Card_Config into a nested object. That object
 * is built only when the config contains the section.
 */
package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import org.json.JSONObject;

/**
 * Remote config of paying with a new card: whether the one-key add-card pay (bank's own page) is on.
 */
public class PayCardConfig implements IConfigFromJson {
    /** Null when the config names no one-key add-card pay. */
    public OneKeyAddCardPay oneKeyAddCardPay;

    /** The one-key add-card pay switch. */
    public static class OneKeyAddCardPay {
        private boolean open;

        public boolean isOpen(Context context) {
            return open;
        }
    }

    public static PayCardConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEP_Pay_Card_Config", new PayCardConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        // Without the section, oneKeyAddCardPay stays null, so callers must check it before
        // calling isOpen.
        JSONObject one = json.optJSONObject("oneKeyAddCardPay");
        if (one != null) {
            oneKeyAddCardPay = new OneKeyAddCardPay();
            // If the section is present but has no open key, the switch is off.
            oneKeyAddCardPay.open = one.optBoolean("open", false);
        }
        return this;
    }
}
