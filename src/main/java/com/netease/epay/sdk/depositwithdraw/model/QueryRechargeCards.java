/*
 * Groups the recharge card types served with the two agreements, transfer and reminder, that come
 * with them; each card type lists its own face values.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.ArrayList;

/**
 * Answer of the recharge card query: the card types served and the agreements shown.
 */
public class QueryRechargeCards {
    public ArrayList<RechargeCard> rechargeCardsServiceInfo;
    public AgreementInfos agreementInfos;

    public static class AgreementInfos {
        public SignAgreementInfo transferAgreement;
        public SignAgreementInfo reminderAgreement;
    }
}
