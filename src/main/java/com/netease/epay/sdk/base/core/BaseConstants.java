/*
 * Constants read across the SDK.
 */
package com.netease.epay.sdk.base.core;

import android.os.Build;

import com.netease.epay.sdk.base.R;

public class BaseConstants {
    /**
     * The maker and model joined by a space, fixed once when the class loads.
     */
    public static final String PHONE_MODEL_NAME = Build.MANUFACTURER + " " + Build.MODEL;
    /** View tag key of the risk label a field carries (View.setTag(key, label)). */
    public static final int VIEW_TAG_KEY_RISK_LABEL = R.id.epaysdk_view_tag_risk_label;
}
