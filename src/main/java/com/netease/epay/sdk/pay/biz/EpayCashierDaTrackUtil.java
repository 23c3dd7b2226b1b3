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
        if (chooser instanceof BalanceInfo) {
            return "balance";
        } else if (chooser instanceof Card) {
            return "quickpay";
        } else if (chooser instanceof HomeData.EbankInfo.Ebank) {
            return "ebank";
        }
        return null;
    }

    /** The tracked name of a verify item. */
    public static String getTrackDataPayVerifyName(String method) {
        if ("PAY_PASSWORD".equals(method)) {
            return "paypwd";
        } else if ("SMS".equals(method)) {
            return "sms";
        } else if ("BIOMETRICS".equals(method)) {
            return "fingerprintPay";
        } else if ("FACE_RECOGNITION".equals(method)) {
            return "face";
        }
        return method;
    }

    public static void trackData(String actionId, String pageArgument, String trackLevel, Map<String, String> attr) {
        DATrackUtil.trackEvent(actionId, "pay", pageArgument, attr);
    }
}
