/*
 * Decides whether a pay request's appParam marks it as pre-authorised. Empty input, malformed JSON
 * and any other payType all give false.
 */
package epay.callback;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Checks the host's appParam before a pre-authorised pay.
 */
public class AppParamChecker {

    /** appParam must be JSON whose payType is "preAuth". */
    public static boolean isValidPayType(String appParam) {
        if (TextUtils.isEmpty(appParam)) {
            return false;
        }
        try {
            // For example, {"payType":"preAuth"} gives true, while a missing payType reads as ""
            // and gives false.
            return "preAuth".equals(new JSONObject(appParam).optString("payType"));
        } catch (Exception e) {
            return false;
        }
    }
}
