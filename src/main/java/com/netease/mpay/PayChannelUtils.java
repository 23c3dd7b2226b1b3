/*
 * Maps pay channel keys to what the client does with them, and getPayActivity is the main table.
 * isChannelSupported accepts three keys outright and otherwise accepts any key that is a QR
 * channel or has a page in that table. Key tests are written as constant.equals(key), so a null
 * key gives false rather than an exception.
 */
package com.netease.mpay;

import android.content.Context;
import android.text.TextUtils;

/**
 * Rules on pay channel keys: which keys this client can pay with, which are QR channels, and the
 * page that pays each key.
 */
public class PayChannelUtils {

    public static boolean isQrChannel(String key) {
        return "weixinpayqr".equals(key) || "alipayqr".equals(key) || "douyinpayqr".equals(key);
    }

    public static boolean isAlipaySupported(String key) {
        return "alipay".equals(key);
    }

    public static boolean isAlipayOrHuabei(String key) {
        return "alipay".equals(key) || "huabei".equals(key);
    }

    /**
     * Keys paid by a page of their own, by the checkstand itself (epay, ecard, tiktokpay_v2), or by
     * a QR code.
     */
    public static boolean isChannelSupported(Context context, String key) {
        // A null or empty key is rejected before the switch, which would throw on null.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        switch (key) {
            case "epay":
            case "ecard":
            // These three return true without consulting getPayActivity, so ecard and
            // tiktokpay_v2, which have no page there, still count as supported.
            case "tiktokpay_v2":
                return true;
            default:
                // For example, mobilecard passes because getPayActivity returns a page for it,
                // while an unknown key gets null and therefore false. The false passed here cannot
                // change the answer, because isPrepay only picks between two pages.
                return isQrChannel(key) || getPayActivity(key, false) != null;
        }
    }

    public static String getChannelDisplayName(String key) {
        if (isAlipayOrHuabei(key)) {
            return "支付宝";
        }
        if ("weixinpay".equals(key)) {
            return "微信";
        }
        if ("douyinpay".equals(key)) {
            return "抖音";
        }
        // Every other key, the QR keys included, gets an empty string.
        return "";
    }

    /**
     * The page that pays a channel; null for a key no page pays.
     */
    public static ActivityLauncher.ActivityName getPayActivity(String key, boolean isPrepay) {
        // QR keys are checked first, and because isQrChannel is null-safe, the null test can come
        // after it.
        if (isQrChannel(key)) {
            return ActivityLauncher.ActivityName.QrCodePayActivity;
        }
        if (key == null) {
            return null;
        }
        switch (key) {
            case "alipay":
                return ActivityLauncher.ActivityName.AlipayActivity;
            case "huabei":
                return ActivityLauncher.ActivityName.CloudPayActivity;
            case "weixinpay":
                return ActivityLauncher.ActivityName.WechatPayActivity;
            case "douyinpay":
                return ActivityLauncher.ActivityName.DouyinPayActivity;
            case "yunshanfu":
                return ActivityLauncher.ActivityName.YunShanFuPayActivity;
            case "bankcard":
            case "tenpay":
                return ActivityLauncher.ActivityName.SimplePayActivity;
            case "mobilecard":
                // isPrepay matters only for this key: true gives the deposit page and false gives
                // the pay page.
                return isPrepay ? ActivityLauncher.ActivityName.McardDepositActivity : ActivityLauncher.ActivityName.McardPayActivity;
            case "epay":
                return ActivityLauncher.ActivityName.OrderPayActivity;
            default:
                return null;
        }
    }
}
