/*
 * Helpers that build display text for accounts and phone numbers. Phone numbers are stored as
 * "country-number". An empty country or 86 counts as the default and is normalised to "" by
 * PhoneNumber. parsePhone splits a stored value, formatPhone renders it for display, and
 * joinNumber rebuilds the stored form. getDisplayName and getResponseText fill string resources
 * with the game name or with an entrance's text.
 */
package com.netease.mpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.widget.Base64Util;

public class PhoneUtils {

    public static String getDisplayName(Context context, String productId, int resId) {
        return getDisplayName(context, productId, resId, 1);
    }

    /**
     * The game name comes from the local account config, or from a resource when that name is
     * empty. An argCount of 1 fills one placeholder, 2 or 3 fill two placeholders with the same
     * name, and any other count returns the resource unformatted.
     */
    public static String getDisplayName(Context context, String productId, int resId, int argCount) {
        AccountConfig c = new PayConfigLoader(context, productId).getLocalStore().getAccountConfig();
        String gameName = TextUtils.isEmpty(c.gameName) ? PluginHelper.getText(context, R.string.netease_mpay__game) : c.gameName;
        switch (argCount) {
            case 1:
                return PluginHelper.getFormattedText(context, resId, gameName);
            case 2:
            case 3:
                return PluginHelper.getFormattedText(context, resId, gameName, gameName);
            default:
                return PluginHelper.getText(context, resId);
        }
    }

    public static String maskAccount(String account, int type) {
        if (type == 1) {
            // For type 1 the text before "@" is kept; every other type returns the account
            // unchanged.
            return Base64Util.substringBetween(account, null, "@");
        }
        return account;
    }

    /**
     * The value passes through PhoneNumber's normalisation, so ("86", "138") gives "138" and ("1",
     * "555") gives "1-555".
     */
    public static String joinNumber(String country, String phone) {
        return new PhoneNumber(country, phone).format();
    }

    public static boolean isEmail(String account) {
        String regex = "^([-a-zA-Z0-9_.%+]+@([-A-Za-z0-9]+\\.)+[A-Za-z]{2,4})$";
        return account.matches(regex);
    }

    public static String getResponseText(Context context, String productId, int resId, int source) {
        return PluginHelper.getFormattedText(context, resId, AccountTypeChecker.load(context, productId).findEntrance(source).getText(context));
    }

    public static boolean isNotNullText(String text) {
        // The literal text "null" counts as empty, as does a null or empty string.
        return !TextUtils.isEmpty(text) && !TextUtils.equals(text, "null");
    }

    /**
     * 获取用于展示的手机号。
     *
     * @param phone 可能带有国家代码的手机号，带国家代码时格式为 country-phoneNumber，默认国家代码为86
     * @return 默认国家为手机号，其它国家为+country phoneNumber
     */
    public static String formatPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        PhoneNumber number = parsePhone(phone);
        // "1-5551234" gives "+1 5551234", while "86-13800000000" and "13800000000" both give
        // "13800000000". Empty input gives null.
        return isDefaultCountry(number.countryCode) ? number.number : "+" + number.countryCode + " " + number.number;

    }

    /**
     * 获取带国家代码的国家代码，默认国家代码为86
     */
    public static String withCountryCode(String countryCode) {
        // An empty code becomes "+86"; "44" becomes "+44".
        return "+" + (TextUtils.isEmpty(countryCode) ? "86" : countryCode);
    }

    public static PhoneNumber parsePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return new PhoneNumber("", "");
        }
        // Text without "-" is taken as a bare number in the default country.
        if (phone.contains("-")) {
            return new PhoneNumber(Base64Util.substringBetween(phone, null, "-"), Base64Util.substringBetween(phone, "-", null));
        } else {
            return new PhoneNumber("", phone);
        }
    }

    private static boolean isDefaultCountry(String country) {
        return TextUtils.isEmpty(country) || "86".equals(country);
    }

    public static class PhoneNumber {

        public String countryCode;
        public String number;

        private PhoneNumber(String cc, String num) {
            // 86 is normalised to "", so callers see a default country as an empty code.
            countryCode = isDefaultCountry(cc) ? "" : cc;
            number = num;
        }

        /**
         * Default-country numbers are written bare; others get the "country-" prefix that
         * parsePhone splits on.
         */
        private String format() {
            return isDefaultCountry(countryCode) ? number : countryCode + "-" + number;
        }
    }
}
