/*
 * Gson-mapped auto-renewal record whose public fields are filled from the server JSON by their
 * serialized names. Its helpers answer null-safe questions about the agreement list and the
 * default payment sequence, treating a null list the same as an empty one.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;

public class AutoRenewalInfo implements Serializable {

    @SerializedName("openDate")
    public String openDate;
    @SerializedName("orderAmount")
    public String orderAmount;
    @SerializedName("serviceContent")
    public String serviceContent;
    @SerializedName("serviceDesc")
    public String serviceDesc;
    @SerializedName("agreements")
    public List<AgreementInfo> agreementInfoList;

    @SerializedName("platformIcon")
    public String platformIcon;
    @SerializedName("defaultPaySequence")
    public List<DefaultPaySequence> defaultPaySequenceList;
    @SerializedName("platformAccountId")
    public String platformAccountId;
    @SerializedName("accountId")
    public String accountId;
    @SerializedName("autoRenewalId")
    public String autoRenewalId;

    //是否有可见协议
    public boolean hasAgreements() {
        return agreementInfoList != null && !agreementInfoList.isEmpty();
    }

    //paySequence.size为0时或唯一一项为balance时，视为无可用银行卡。
    public boolean hasAvailableBankCard() {
        if (defaultPaySequenceList == null || defaultPaySequenceList.isEmpty()) {
            return false;
        } else {
            // A lone "balance" entry is the only non-empty case that returns false. A two-entry
            // list returns true even when one entry is balance.
            return !(defaultPaySequenceList.size() == 1 && "balance".equals(defaultPaySequenceList.get(0).id));
        }
    }

    /**
     * Unlike hasAvailableBankCard, this is true for a lone balance entry too.
     */
    public boolean hasDefaultPaySequence() {
        return defaultPaySequenceList != null && !defaultPaySequenceList.isEmpty();
    }
}
