/*
 * Gson maps each field by its @SerializedName. Every name matches its field except displayInfo,
 * which is read from passwdFreePayDisplayInfoList. A missing canIncreasePasswdFreeQuota stays
 * false, and missing lists or objects stay null.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of get_passwd_free_pay.htm for the limit upgrade guide: whether the limit can be raised,
 * the invitation text, the agreement it belongs to and the feature rows the guide lists.
 */
public class UpgradeBaseInfo {

    @SerializedName("canIncreasePasswdFreeQuota")
    public boolean canIncreasePasswdFreeQuota;//是否可提升免密额度

    @SerializedName("inviteQuotaTitle")
    public String inviteQuotaTitle;

    @SerializedName("passwdFreePayInfo")
    public PasswdFreePayInfo passwdFreePayInfo;//开通信息

    @SerializedName("passwdFreePayDisplayInfoList")
    public List<DisplayInfo> displayInfo;//多个免密特色内容列表

    /**
     * One feature row of the guide: an icon URL and its message.
     */
    public static class DisplayInfo {
        @SerializedName("iconUrl")
        public String iconUrl;//提示 图
        @SerializedName("msg")
        public String msg;//提示文案
    }
}
