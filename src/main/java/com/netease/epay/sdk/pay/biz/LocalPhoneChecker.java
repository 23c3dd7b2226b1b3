/*
 * A single check method reads the SIM state through TelephonyManager and sends one analytics
 * event. The class holds only the activity given to its constructor.
 */
package com.netease.epay.sdk.pay.biz;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Notes whether the device has a readable phone line while a method (type: quickpay with its
 * quick-pay id, or balance) is about to pay; without the phone permission or a method there is
 * nothing to note.
 */
public class LocalPhoneChecker {
    private final Activity activity;

    public LocalPhoneChecker(Activity activity) {
        this.activity = activity;
    }

    public void check(String type, String id) {
        // Returns with no event on a null activity, an empty type, or when READ_PHONE_STATE has
        // not been granted.
        if (activity == null || TextUtils.isEmpty(type)
                || activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts as a line. Absent, locked or unknown SIM states, and a
        // missing TelephonyManager, all give false.
        boolean hasLine = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        Map<String, String> attrs = new HashMap<>();
        attrs.put("type", type);
        // id can be null, for example for balance; HashMap keeps the key with a null value.
        attrs.put("quickPayId", id);
        attrs.put("hasLocalPhone", String.valueOf(hasLine));
        // hasLocalPhone is sent as the string "true" or "false".
        DATrackUtil.trackEvent("localPhoneCheck", "pay", "payPage", attrs);
    }
}
