/*
 * Two static text helpers for failure messages: one adds the code, one removes guide markup.
 */
package com.netease.epay.sdk.base.error;

import android.text.TextUtils;

/**
 * Shapes the text of a failure before it reaches the host.
 */
public class ErrorCodeUtil {

    /**
     * Appends the code in brackets, e.g. "余额不足(FC1001)", unless the text already holds it or the
     * code is the user's own exit.
     */
    public static String appendStdCodeIfNeed(String code, String desp) {
        // An empty code or the USER_ABORT code returns desp untouched, even null; a null desp with
        // code "X1" gives "(X1)".
        if (TextUtils.isEmpty(code) || TextUtils.equals(code, ErrorConstant.CUSTOM_CODE.USER_ABORT.getCode())) {
            return desp;
        }
        if (desp == null) {
            desp = "";
        }
        if (desp.contains(code)) {
            return desp;
        }
        return desp + "(" + code + ")";
    }

    /**
     * Drops a guide link written as "text[guide:url]" from the text.
     */
    public static String eraseGuideLink(String desp) {
        if (desp == null) {
            return null;
        }
        // Each "[guide:...]" up to its first "]" is removed, e.g. "Card expired[guide:x]" gives
        // "Card expired".
        return desp.replaceAll("\\[guide:[^\\]]*\\]", "");
    }
}
