/*
 * Holds the state of one pay flow in static fields that the cashier's screens and helpers such as
 * PayConstants read and write directly, so every field is shared process-wide and no instance
 * exists. nowPayChooser and the verify fields follow the user's choices as the flow goes on.
 * resetData puts everything back to its empty value and has to run before the next flow; otherwise
 * the old order's discounts and choices carry into it.
 */
package com.netease.epay.sdk.base_pay;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.CheckBindMobileInfo;
import com.netease.epay.sdk.base_pay.model.Deduction;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;
import com.netease.epay.sdk.base_pay.model.SpecificCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the running payment (cashier data, the chosen method, its verification); reset when
 * the pay flow ends.
 */
public class PayData {
    /** The merchant's order a wallet sub-order was made for. */
    public static String mainOrderId;
    /**
     * resetData never clears this field, so it keeps its value from one pay flow into the next.
     */
    public static String mainAccountId;
    /** The pay answer the result page shows. */
    public static Object payingResp;
    public static boolean openAutoRenewalSilent;

    /** The pay method chosen now (balance, a card, an ebank ...). */
    public static IPayChooser nowPayChooser;
    /** The verify item the chosen method asks for now (PAY_PASSWORD, SMS, BIOMETRICS ...). */
    public static String nowBaseVerifyItem;
    /**
     * resetData sets it back to 0 at the same time as it sets baseVerifyItemList to null.
     */
    public static int nowVerifyPolicyIndex;
    public static String[] baseVerifyItemList;

    /** The cashier's pay methods as the home data lists them (e.g. "RECOMMEND_BIND_CARD"). */
    public static List<String> payMethods;
    public static BalanceInfo balanceInfo;
    public static HomeData.EbankInfo ebankInfo;
    public static PrepayInfo prepayInfo;
    public static InstallmentInfo installmentInfo;
    public static Deduction deduction;
    public static NewBindCardInfo newBindCardInfo;
    public static List<FirstBindCardInfo> firstBindCardInfos;
    public static List<SpecificCardInfo> specificCardInfos;
    public static HomeData.PromoteLimitDto promoteLimitDto;
    public static HomeData.OpenPasswordFreeInfo openPasswordFreeInfo;
    public static CheckBindMobileInfo checkBindMobileInfo;
    public static SwitchAccountPermit switchAccountPermit;
    public static String accountShowName;

    public static boolean isOpenFingerprintPay;
    public static boolean isCanUseFingerprintPay;
    public static boolean isCanSetFingerprintPay;
    public static boolean isUseFingerprintOnce;
    /** A fingerprint opening that waits for the pay to end. */
    public static Object todoFingerRequest;

    /**
     * resetData only empties these two lists and never sets them to null, so any code holding a
     * reference to them sees them cleared.
     */
    public static List<String> pwdInputTimeStamps = new ArrayList<>();
    public static List<String> pwdDelTimeStamps = new ArrayList<>();

    public static void resetData() {
        mainOrderId = null;
        payingResp = null;
        openAutoRenewalSilent = false;
        nowPayChooser = null;
        nowBaseVerifyItem = null;
        nowVerifyPolicyIndex = 0;
        baseVerifyItemList = null;
        payMethods = null;
        balanceInfo = null;
        ebankInfo = null;
        prepayInfo = null;
        // PrepayInfo.selected is a static flag, so setting prepayInfo to null alone would leave
        // the old choice set; that is why it is cleared here too.
        PrepayInfo.selected = false;
        installmentInfo = null;
        deduction = null;
        newBindCardInfo = null;
        firstBindCardInfos = null;
        specificCardInfos = null;
        promoteLimitDto = null;
        openPasswordFreeInfo = null;
        checkBindMobileInfo = null;
        switchAccountPermit = null;
        accountShowName = null;
        isOpenFingerprintPay = false;
        isCanUseFingerprintPay = false;
        isCanSetFingerprintPay = false;
        isUseFingerprintOnce = false;
        todoFingerRequest = null;
        pwdInputTimeStamps.clear();
        pwdDelTimeStamps.clear();
    }
}
