/*
 * Builds a flat JSON object from a Card, with a fixed set of six fields.
 */
package com.netease.epay.sdk.h5c.mapper;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * Turns the SDK's models into the JSON an H5C page reads from its calling params.
 */
public class HybridMsgDataMapper {

    /** The card to re-sign, as the page reads it; null for no card. */
    public static JSONObject toJson(Card card) {
        if (card == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // Two fields come from getters and four from public fields. LogicUtil.jsonPut does the
        // writing, so how a null field ends up in the JSON depends on that method.
        LogicUtil.jsonPut(json, "bankQuickPayId", card.getBankQuickPayId());
        LogicUtil.jsonPut(json, "bankId", card.bankId);
        LogicUtil.jsonPut(json, "bankName", card.bankName);
        LogicUtil.jsonPut(json, "cardType", card.cardType);
        LogicUtil.jsonPut(json, "cardNoTail", card.cardNoTail);
        LogicUtil.jsonPut(json, "mobilePhone", card.getMobilePhone());
        return json;
    }
}
