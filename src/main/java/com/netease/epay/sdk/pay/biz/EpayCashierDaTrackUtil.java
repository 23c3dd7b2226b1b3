/*
 * Maps cashier objects and verify-method numbers to the string values sent with analytics events,
 * and forwards events to DATrackUtil with the fixed value "pay".
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * Analytics shortcuts of the cashier's pages.
 */
public class EpayCashierDaTrackUtil {

    /** balance, quickpay or ebank for the chosen method; null for others. */
    public static String getPayMethodByPayChooser(IPayChooser chooser) {
        // The checks run in this order, so an object that is both a BalanceInfo and a Card is
        // reported as "balance".
        if (chooser instanceof BalanceInfo) {
            return "balance";
        } else if (chooser instanceof Card) {
            return "quickpay";
        } else if (chooser instanceof HomeData.EbankInfo.Ebank) {
            return "ebank";
        }
        return null;
    }

    /** The tracked name of a pay page's verify method (the values of PayFragment.Method). */
    public static String getTrackDataPayVerifyName(int method) {
        // Short password and full password both track as "paypwd", so they cannot be told apart in
        // the data. For example, 1 and 2 both give "paypwd", while 7 gives null.
        switch (method) {
            case 1: // PayShorty
            case 2: // PayPwd
                return "paypwd";
            case 3: // PaySms
                return "sms";
            case 4: // PayFinger
                return "fingerprintPay";
            case 5: // PayEbank
                return "ebank";
            case 6: // PayCredit
                return "credit";
            default:
                return null;
        }
    }

    public static void trackData(String actionId, String pageArgument, String trackLevel, Map<String, String> attr) {
        // pageArgument and attr pass through unchanged; "pay" is fixed for every event sent from
        // here.
        DATrackUtil.trackEvent(actionId, "pay", pageArgument, attr);
    }
}
