/*
 * Reads a coupon type and a list of coupon ids from a JSON string and always passes both to the
 * caller's callback, with null for any value that could not be filled.
 */
package com.netease.epay.sdk.passwdfreepay.util;

import android.text.TextUtils;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PasswordFreePayCheckHelper {

    public static void extractPasswordFreePayCouponInfo(String jsonStr, Action2<String, List<String>> callback) {
        String couponType = null;
        List<String> couponIdList = null;

        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            couponType = jsonObject.optString("couponType");
            final JSONArray array = jsonObject.optJSONArray("couponIdList");
            // The list is built only when a type is present and the array has entries, so
            // {"couponType":"A","couponIdList":[]} gives ("A", null).
            if (!TextUtils.isEmpty(couponType) && array != null && array.length() != 0) {
                couponIdList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    couponIdList.add(array.optString(i));
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP2115");
        } finally {
            // the callback always runs, even when parsing fails
            callback.execute(couponType, couponIdList);
        }
    }

    public interface Action2<T1, T2> {
        void execute(T1 t1, T2 t2);
    }
}
