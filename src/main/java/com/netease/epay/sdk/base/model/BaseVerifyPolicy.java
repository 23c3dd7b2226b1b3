/*
 * Describes one verification step, and maps a verify item code to the label of its switch button.
 */
package com.netease.epay.sdk.base.model;

/**
 * One verification step of a pay method: the item asked for, and the one the user may switch to.
 */
public class BaseVerifyPolicy {
    public String baseVerifyItem;
    public String switchVerifyItem;
    public String switchVerifyItemType;

    /** The text of the switch button for a verify item. */
    public static String getVerifyItemName(String verifyItem) {
        // An exact, case-sensitive match on four codes; any other code, or null, gives null, so
        // callers must handle a missing label.
        if ("PAY_PASSWORD".equals(verifyItem)) {
            return "使用密码";
        } else if ("BIOMETRICS".equals(verifyItem)) {
            return "使用指纹";
        } else if ("FACE_RECOGNITION".equals(verifyItem)) {
            return "使用人脸";
        } else if ("SMS".equals(verifyItem)) {
            return "使用短信";
        }
        return null;
    }
}
