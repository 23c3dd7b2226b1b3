/*
 * Gathers small static rules as helpers, nested classes and one enum. None of them keeps state
 * beyond the constant sets and the shared objects. A login type order comes in as comma-separated
 * text, goes through Converter.parse and then Filter.create, which drops nulls and repeats. The
 * shared instance, checker and carrierHelper give object access to rules that are otherwise
 * static.
 */
package com.netease.mpay.server;

import android.text.TextUtils;

import com.netease.nis.quicklogin.QuickLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small rules about login types, channels and codes shared by the login and pay code: the
 * order of the login types, the types that need a privacy tip, the "login_for" value, the
 * scanned login's remember option, the sign-pay response types and the retryable codes.
 */
public class LoginTypeHelper {
    /**
     * The remember checks are instance methods and are reached through this shared instance.
     */
    public static final LoginTypeHelper instance = new LoginTypeHelper();

    /** The mobile login types: their pages ask for consent before a login. */
    public static final Set<Integer> privacyTipTypes = new HashSet<Integer>(Arrays.asList(1, 7));

    /**
     * Reads privacyTipTypes on every call, so a change to that set changes the checker's answer.
     */
    public static final PrivacyTipChecker checker = new PrivacyTipChecker();

    public static final CarrierHelper carrierHelper = new CarrierHelper();

    /** A scanned login's channel numbers: 1 offers the remember option, 2 offers it ticked. */
    private static final int CHANNEL_REMEMBER = 1;
    private static final int CHANNEL_REMEMBERED = 2;

    public boolean shouldShowRemember(List<Integer> channels) {
        // A null list means no option. For example, [2] shows the option and reports it ticked,
        // while [1] shows it unticked.
        return channels != null && (channels.contains(CHANNEL_REMEMBER) || channels.contains(CHANNEL_REMEMBERED));
    }

    public boolean isRemembered(List<Integer> channels) {
        return channels != null && channels.contains(CHANNEL_REMEMBERED);
    }

    /** The service's "login_for" value of a login type: its number as text, "0" when none. */
    public static String toLoginFor(String loginType) {
        // Null and empty text both become "0". Any other text is passed on unchanged, without
        // checking that it is a number.
        return TextUtils.isEmpty(loginType) ? "0" : loginType;
    }

    /** The login type sent for an account's platform number. */
    public static String toLoginType(int platform) {
        // The platform number is sent as it is; for example, 7 becomes "7".
        return String.valueOf(platform);
    }

    /** Network failures may be tried again; the user then sees only the message. */
    public static boolean isRetryable(int code) {
        // Only CODE_NETWORK qualifies, the same code that AsyncTask2.toErrorCode maps to
        // ERR_RETRY.
        return ServerException.CODE_NETWORK == code;
    }

    public static class PrivacyTipChecker {
        public boolean check(int type) {
            return privacyTipTypes.contains(type);
        }
    }

    /** The carrier of the one-pass login, known only on a network the one-pass SDK supports. */
    public static class CarrierHelper {
        public boolean isNetworkSupported(int networkType) {
            // Any network type other than NETWORK_UNKNOWN counts as supported.
            return networkType != QuickLogin.NETWORK_UNKNOWN;
        }

        public String getCarrier(int networkType) {
            // The carrier is the network type number as text; for example, type 1 gives "1".
            // Unsupported types give null.
            return isNetworkSupported(networkType) ? String.valueOf(networkType) : null;
        }
    }

    /** The game's login types, kept in the given order, each once. */
    public static class Filter {
        public static List<Integer> create(List<Integer> loginTypes) {
            List<Integer> order = new ArrayList<Integer>();
            if (loginTypes != null) {
                for (Integer type : loginTypes) {
                    // Keeps each type at its first position; for example, [7, 1, 7, null, 2]
                    // becomes [7, 1, 2]. A null list gives an empty list.
                    if (type != null && !order.contains(type)) {
                        order.add(type);
                    }
                }
            }
            return order;
        }
    }

    /** Reads a login type order written as numbers split by commas, e.g. "7,1,2"; items that are no number are skipped. */
    public static class Converter {
        public static List<Integer> parse(String config) {
            List<Integer> types = new ArrayList<Integer>();
            // Null and empty text give an empty list without splitting.
            if (TextUtils.isEmpty(config)) {
                return types;
            }
            for (String item : config.split(",")) {
                try {
                    // trim allows spaces around items, so "7, 1" reads as 7 and 1. An item such as
                    // "x" fails to parse and is dropped.
                    types.add(Integer.parseInt(item.trim()));
                } catch (NumberFormatException e) {
                    // skipped
                }
            }
            // Repeats are removed after parsing, so "1,1,2" gives [1, 2].
            return Filter.create(types);
        }
    }

    public static class AccountTypeUtil {
        /** Pay channel style 1 is the "plus" checkout page. */
        public static boolean isPlusStyle(int payChannelStyle) {
            return 1 == payChannelStyle;
        }
    }

    /** How a sign-pay method answers: a page to open or a QR code to show. */
    public enum ResponseType {
        URL("url"), QR_CODE("qrcode"), UN_KNOWN("");

        private final String value;

        ResponseType(String value) {
            this.value = value;
        }

        public String toValue() {
            return value;
        }

        public static ResponseType fromValue(String value) {
            for (ResponseType type : values()) {
                // UN_KNOWN is left out of the match, so only "url" and "qrcode" are recognised.
                // Null or any other value falls through to UN_KNOWN.
                if (type != UN_KNOWN && type.value.equals(value)) {
                    return type;
                }
            }
            return UN_KNOWN;
        }
    }
}
