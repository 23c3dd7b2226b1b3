/*
 * Plain holder of the home data answer, grouping the order amounts, the account, the pay method
 * lists and the offers; most field types are the same ones PayData holds for the running flow. The
 * nested classes that extend BasePayChooser (Ebank, EbankListItem and PromoteLimitDto) can serve
 * as chooser lines, each adding only a title and the default bank icon. EbankInfo and
 * OpenPasswordFreeInfo only hold data.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's home data (the answer of the pay home page request): the order amount, the pay
 * methods the account has for it, its discounts and password-free offer.
 */
public class HomeData {
    public String orderAmount;
    public String originalAmount;
    public String accountState;
    public String accountShowName;
    public List<String> payMethods;
    public BalanceInfo balanceInfo;
    public ArrayList<PayCard> cardInfos;
    public EbankInfo ebankInfo;
    public PrepayInfo prepayInfo;
    public InstallmentInfo installmentInfo;
    public Deduction deduction;
    public NewBindCardInfo newBindCardInfo;
    public List<FirstBindCardInfo> firstBindCardInfos;
    public List<SpecificCardInfo> specificCardInfos;
    public PromoteLimitDto promoteLimitDto;
    public OpenPasswordFreeInfo openPasswordFreeInfo;
    public SwitchAccountPermit switchAccountPermit;
    public boolean isOpenFingerprintPay;
    public boolean isCanUseFingerprintPay;
    public boolean isCanSetFingerprintPay;

    /** The account's online banks (ebank pay). */
    public static class EbankInfo {
        /**
         * isDisplay and isUseable belong to the ebank pay as a whole, while each Ebank has its own
         * isUseable from BasePayChooser.
         */
        public boolean isDisplay;
        public boolean isUseable;
        public String note;
        public String ebankListUrl;
        public List<Ebank> ebanks;

        /** One online bank. */
        public static class Ebank extends BasePayChooser {
            public String bankId;
            public String bankName;

            @Override
            public String getTitle() {
                return bankName;
            }

            @Override
            public int getIconDefaultRes() {
                return R.drawable.epaysdk_icon_bankdefault;
            }
        }

        /** The "online banks" line of the chooser that opens the bank list. */
        public static class EbankListItem extends BasePayChooser {
            /**
             * Sets the usable flag and the note that getDesp returns in one call, overwriting
             * both.
             */
            public void setUseable(boolean useable, String note) {
                this.isUseable = useable;
                this.note = note;
            }

            @Override
            public String getTitle() {
                // The title is fixed as 网银支付 and is not taken from the answer.
                return "网银支付";
            }

            @Override
            public int getIconDefaultRes() {
                return R.drawable.epaysdk_icon_bankdefault;
            }
        }
    }

    /** An offer to raise the pay limit after a face check. */
    public static class PromoteLimitDto extends BasePayChooser {
        /**
         * code is kept as sent; nothing in this class reads it.
         */
        public String code;
        public String title;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getIconDefaultRes() {
            return R.drawable.epaysdk_icon_bankdefault;
        }
    }

    /** The password-free pay the cashier offers to open with this pay. */
    public static class OpenPasswordFreeInfo {
        public String openTitle;
        public String canFastRefundImg;
        public List<SignAgreementInfo> passFreePayAgreements;
    }
}
