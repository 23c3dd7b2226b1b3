/*
 * Data of the card-bin answer; PrefillMobilePhone extends it with the phone the bank knows.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the card-bin query (query_card_info.htm): the card number's bank and type, or the
 * banks to choose from when the number names several.
 */
public class AddCardNumber implements Serializable {
    public String status;
    public String bankId;
    public String bankName;
    public String cardType;
    public String accountName;
    public String couponDeductionAmount;
    public List<SupportBanks> supportBanks;

    @Override
    public String toString() {
        // Renders every field as JSON, supportBanks included, with a new Gson on each call.
        return new Gson().toJson(this);
    }
}
