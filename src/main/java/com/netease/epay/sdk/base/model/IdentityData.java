/*
 * Data of the identity answer: identity info, several bank lists for different uses, a proposed
 * coupon and the scene; nothing here checks or combines them.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.Gson;
import com.netease.epay.sdk.base_card.model.SupportAllBank;

import java.util.ArrayList;

/**
 * Answer of get_identity_info.htm: who the account is, the banks it may add cards of, and the
 * scene it asks for.
 */
public class IdentityData {
    public IdentityInfo identityInfo;
    public ArrayList<SupportAllBank> banks;
    public ArrayList<SupportAllBank> supportBanks;
    public ArrayList<SupportAllBank> supportGateSignBanks;
    public ArrayList<SupportAllBank> recommendBanks;
    public SupportCouponInfo proposalCoupon;
    public String scene;

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes show in this object.
     */
    public ArrayList<SupportAllBank> getSupportGateSignBanks() {
        return supportGateSignBanks;
    }

    @Override
    public String toString() {
        // JSON dump through a new Gson on each call.
        return new Gson().toJson(this);
    }
}
