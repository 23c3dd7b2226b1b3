/*
 * Holds a pay method and its sign params, parsed from a JSON string.
 */
package com.netease.mpay.pay.onestep;

import android.text.TextUtils;

import com.netease.mpay.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStepPayParams {
    public final String payMethod;
    public final String signParams;

    public OneStepPayParams(String payMethod, String signParams) {
        this.payMethod = payMethod;
        this.signParams = signParams;
    }

    /**
     * Returns null for empty input, malformed JSON (logged) or a missing or empty field. optString
     * gives "" for absent keys, so {"pay_method":"x"} alone yields null, and both fields must be
     * non-empty.
     */
    public static OneStepPayParams parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        String payMethod = null;
        String signParams = null;
        try {
            JSONObject data = new JSONObject(json);
            payMethod = data.optString("pay_method");
            signParams = data.optString("sign_params");
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        if (!TextUtils.isEmpty(payMethod) && !TextUtils.isEmpty(signParams)) {
            return new OneStepPayParams(payMethod, signParams);
        }
        return null;
    }
}
