/*
 * Holds the options of one payment request parsed from a scheme URL; instances are made through
 * the nested Builder and turned into the pay request JSON by toPayJson. parseScheme fills the
 * builder only when LogicUtil.isScanPay accepts the URL. Otherwise it returns an instance with
 * every field at its default: null strings, false flags and payMethod 0. The private constructor
 * copies each builder field once, so later builder calls leave an already built instance
 * unchanged.
 */
package com.netease.epay.sdk.core;

import android.net.Uri;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;

import org.json.JSONObject;

public class SchemeParams {
    private String orderId;
    private int payMethod;
    private boolean autoRenew;
    private boolean needFaceVerify;
    private boolean passwordFree;
    private boolean scanPay;
    private boolean showResult;
    private boolean quickPay;
    private boolean autoPay = false;
    private String bizType;
    private String redirectUrlValue;

    public String getOrderId() {
        return orderId;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public String getBizType() {
        return bizType;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public boolean isNeedFaceVerify() {
        return needFaceVerify;
    }

    public boolean isPasswordFree() {
        return passwordFree;
    }

    public boolean isScanPay() {
        return scanPay;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public boolean isQuickPay() {
        return quickPay;
    }

    public boolean isAutoPay() {
        return autoPay;
    }

    /**
     * Builds the pay JSON by handing this instance to ControllerJsonBuilder.getPayJson.
     */
    public JSONObject toPayJson() {
        return ControllerJsonBuilder.getPayJson(this);
    }

    /**
     * Reachable only through Builder.build, so each instance reflects one builder's state at the
     * moment build was called.
     */
    private SchemeParams(Builder builder) {
        orderId = builder.orderId;
        bizType = builder.bizType;
        scanPay = builder.scanPay;
        passwordFree = builder.passwordFree;
        needFaceVerify = builder.needFaceVerify;
        showResult = builder.showResult;
        // The builder's redirectUrl is stored as redirectUrlValue and read back through
        // getRedirectUrl.
        redirectUrlValue = builder.redirectUrl;
        payMethod = builder.payMethod;
        autoPay = builder.autoPay;
        quickPay = builder.quickPay;
        autoRenew = builder.autoRenew;
    }

    public String getRedirectUrl() {
        return redirectUrlValue;
    }

    /**
     * Never returns null: a URL that is not a scan-pay link, or one whose parsing throws, still
     * yields a built instance.
     */
    public static SchemeParams parseScheme(String schemeUrl) {
        Builder builder = new Builder();
        if (LogicUtil.isScanPay(schemeUrl)) {
            try {
                // Surrounding whitespace is trimmed before the query is read; a missing orderId
                // parameter leaves orderId null.
                Uri uri = Uri.parse(schemeUrl.trim());
                builder.setOrderId(uri.getQueryParameter("orderId"));
                builder.setScanPay(true);
                // Auto pay is on only when parameter f is exactly "auto"; a missing f gives null
                // and therefore false. Example: "...?orderId=123&f=auto" gives orderId "123",
                // scanPay true and autoPay true.
                builder.setAutoPay("auto".equals(uri.getQueryParameter("f")));
            } catch (Exception e) {
                // Failures are reported with code FC1007, the message and the raw URL, and are not
                // rethrown; setters applied before the failure stay in the returned instance.
                ExceptionUtil.uploadSentry("FC1007", e.getMessage() + ":" + schemeUrl);
            }
        }
        return builder.build();
    }

    /**
     * Chainable holder of the values for one SchemeParams; each setter stores its argument and
     * returns this same builder.
     */
    public static class Builder {
        private String orderId;
        private int payMethod;
        private boolean autoRenew;
        private boolean needFaceVerify;
        private boolean passwordFree;
        private boolean scanPay;
        private boolean showResult;
        private boolean quickPay;
        private boolean autoPay = false;
        private String bizType;
        private String redirectUrl;

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }


        public Builder setAutoRenew(boolean autoRenew) {
            this.autoRenew = autoRenew;
            return this;
        }

        public Builder setScanPay(boolean scanPay) {
            this.scanPay = scanPay;
            return this;
        }

        public Builder setShowResult(boolean showResult) {
            this.showResult = showResult;
            return this;
        }

        public Builder setQuickPay(boolean quickPay) {
            this.quickPay = quickPay;
            return this;
        }

        public Builder setAutoPay(boolean autoPay) {
            this.autoPay = autoPay;
            return this;
        }

        /**
         * Creates a new instance from the current values; the builder can be changed and built
         * again without affecting earlier instances.
         */
        public SchemeParams build() {
            return new SchemeParams(this);
        }
    }
}
