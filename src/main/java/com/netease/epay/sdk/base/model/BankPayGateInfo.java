/*
 * Data of the pay-gate answer: the card-bin fields, plus whether the bank's gate supports the
 * card, what it asks for (PayGateInfo) and the agreements to sign.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.io.Serializable;
import java.util.List;

/**
 * Answer of get_payGate_info_by_bank.htm: the bank of a card number, its pay gate and agreements.
 */
public class BankPayGateInfo implements Serializable {
    public String status;
    public String bankId;
    public String bankName;
    public String cardType;
    public String accountName;
    public boolean isSupport;
    public String couponDeductionAmount;
    public PayGateInfo payGateInfo;
    public ArrayList<SignAgreementInfo> signAgreementInfos;
    public List<SupportBanks> supportBanks;

    @Override
    public String toString() {
        // Serialized with a fresh Gson on each call, nested objects and lists included.
        return new Gson().toJson(this);
    }
}
