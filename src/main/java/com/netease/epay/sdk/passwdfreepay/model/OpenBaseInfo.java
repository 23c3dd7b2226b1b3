/*
 * Gson-mapped data for the password-free payment opening screen: the opening info, the selectable
 * payment limits, the feature display entries, and coupon, refund and retention texts. It is
 * Serializable so that it can travel as an Intent extra, which is how the presenter receives it.
 * validateForOpen tells whether the data is complete enough to start the opening flow.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：接口：基础信息
 */
public class OpenBaseInfo implements Serializable{

    @SerializedName("canIncreasePasswdFreeQuota")
    public boolean canIncreasePasswdFreeQuota;//是否可提升免密额度

    @SerializedName("passwdFreePayInfo")
    public PasswdFreePayInfo passwdFreePayInfo;//开通信息

    @SerializedName("payLimitInfos")
    public List<PayLimitInfo> payLimitInfoList;//限额列表

    @SerializedName("inviteQuotaTitle")
    public String inviteQuotaTitle;

    @SerializedName("passwdFreePayDisplayInfoList")
    public List<DisplayInfo> passwdFreePayDisplayInfoList;//多个免密特色内容列表

    @SerializedName("needPopGuide")
    public boolean needPopGuide;//是否需要生成弹窗引导

    @SerializedName("couponType")
    public String couponType;//券的类型

    @SerializedName("couponMsg")
    public String couponMsg;//券的字

    @SerializedName("couponIdList")
    public List<String> couponIdList;

    @SerializedName("couponAmount")
    public String couponAmount;

    @SerializedName("fastRefundDisplayInfo")
    public String fastRefundDisplayInfo; //极速退款提示

    @SerializedName("orderAmount")
    public String orderAmount;

    @SerializedName("popUpRetentionMsg")
    public String popUpRetentionMsg; //退出挽留弹窗msg

    /**
     * One entry of the feature list, pairing an icon with its text.
     */
    public static class DisplayInfo implements Serializable{
        @SerializedName("iconUrl")
        public String iconUrl;//提示 图
        @SerializedName("msg")
        public String msg;//提示文案

        public String getIconUrl() {
            if (iconUrl != null && iconUrl.startsWith("//")) {
                iconUrl = "https:" + iconUrl;
            }
            return iconUrl;
        }
    }

    /**
     * Null-safe entry point: a null object counts as invalid.
     */
    public static boolean validateForOpen(OpenBaseInfo openBaseInfo) {
        if (openBaseInfo != null) {
            if (openBaseInfo.validateForOpen()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The opening flow needs both the opening info and at least one payment limit.
     */
    private boolean validateForOpen() {
        if (passwdFreePayInfo != null) {
            if (payLimitInfoList != null && !payLimitInfoList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

}
