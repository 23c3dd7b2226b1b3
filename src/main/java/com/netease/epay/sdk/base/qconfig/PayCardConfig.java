package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Remote config of paying with a new card: whether the one-key add-card pay (bank's own page) is on.
 */
public class PayCardConfig implements IConfigFromJson {
    public boolean oneKeyAddCardPay;

    public static PayCardConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEP_Pay_Card_Config", new PayCardConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        oneKeyAddCardPay = json.optBoolean("oneKeyAddCardPay", false);
        return this;
    }
}
