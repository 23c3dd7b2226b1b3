/*
 * Describes a business flow by a numeric type, the value sent in network requests, a data-point
 * description and an optional API scene. When the scene is non-empty, the type and description
 * getters append it. The request-value getters substitute fixed values for the forget-password
 * case and for bind-card calls.
 */
package com.netease.epay.sdk.base.model;

import android.text.TextUtils;

public class EpayBiz {
    private int type;
    private String epayNetReqVal;
    private String dataPointDesp;
    private String apiScene;
    /**
     * Type -2 with no request value or scene, so getBizType gives "-2" and getBizDesc gives
     * "unknown".
     */
    public static EpayBiz ORIGINAL_BIZ = new EpayBiz(-2, null, "unknown");

    private static final String FORGET_PWD_BIZ_VAL = "modifyPwd";

    public EpayBiz(int type, String epayNetReqVal, String dataPointDesp, String apiScene) {
        this(type, epayNetReqVal, dataPointDesp);
        this.apiScene = apiScene;
    }

    public EpayBiz(int type, String epayNetReqVal, String dataPointDesp) {
        this.type = type;
        this.epayNetReqVal = epayNetReqVal;
        this.dataPointDesp = dataPointDesp;
    }

    public int type() {
        return type;
    }

    public String getApiScene() {
        return apiScene;
    }

    /**
     * Type 3 with scene "x" gives "3x"; with a null or empty scene it gives "3".
     */
    public String getBizType() {
        if (TextUtils.isEmpty(apiScene)) {
            return "" + type;
        } else {
            return type + apiScene;
        }
    }

    public String getDataPointDesp() {
        return dataPointDesp;
    }

    public String getBizDesc() {
        if (TextUtils.isEmpty(apiScene)) {
            return dataPointDesp;
        } else {
            return String.format("%s.%s", dataPointDesp, apiScene);
        }
    }

    public String getEpayNetReqVal(boolean isFromForgetPwd) {
        if (isFromForgetPwd) {
            return FORGET_PWD_BIZ_VAL;
        }
        return epayNetReqVal;
    }

    /**
     * 绑卡接口使用的业务类型
     */
    public String getBindCardEpayBizType() {
        if (TextUtils.equals(epayNetReqVal, "order")) {
            return "order";
        }
        if (TextUtils.equals(epayNetReqVal, "charge")) {
            return "recharge";
        }
        if (TextUtils.equals(epayNetReqVal, "withdraw")) {
            return "withdraw";
        }
        // Any other request value, including null, falls back to "bind".
        return "bind";
    }
}
