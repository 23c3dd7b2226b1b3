/*
 * One bank in the add-card list, grouping its cards with icon, help address, coupon, shown
 * agreements and a maintenance flag. The card lookups scan bankCardList. getNextCard also compares
 * each card with the static payCard, which every instance shares. toJSONObject writes the fields
 * together with nested coupon, agreement and card objects, and toString returns that JSON text.
 */
package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportAddBank {
    public String bankStyleId;
    public String bankName;
    public String iconUrl;
    public String helpAddress;
    public List<SupportBankCard> bankCardList;
    /**
     * Static, so one value is shared across all banks. getNextCard compares by reference, so this
     * must be the same object taken from a bankCardList.
     */
    public static SupportBankCard payCard;  // 当前支付的银行卡
    public SupportCouponInfo proposalCoupon; // 银行活动的优惠券信息
    public ArrayList<SignAgreementInfo> showAgreementInfo; // 展示的协议列表
    public boolean maintain;
    public String getIconUrl() {
        if(iconUrl != null && iconUrl.startsWith("//")) {
            iconUrl = "https:" + iconUrl;
        }
        return iconUrl;
    }

    /**
     * Returns the first card with defaultSelect set, otherwise the first card; returns null for a
     * null or empty list.
     */
    public SupportBankCard getDefalutCard() {
        if (bankCardList != null && bankCardList.size() > 0) {
            for (SupportBankCard supportBankCard: bankCardList) {
                if(supportBankCard.defaultSelect) {
                    return supportBankCard;
                }
            }
            return bankCardList.get(0);
        }
        return null;
    }

    /**
     * 获取除当前支付卡外第一张支持门闪的卡
     */
    public SupportBankCard getNextCard() {
        if (bankCardList != null && bankCardList.size() > 0) {
            for (SupportBankCard supportBankCard: bankCardList) {
                // With payCard null, any gate-sign card qualifies; otherwise the card that is the
                // same object as payCard is skipped.
                if(supportBankCard != payCard && supportBankCard.supportGateSign) {
                    return supportBankCard;
                }
            }
        }
        return null;
    }

    public boolean supportGateSign() {
        if (bankCardList != null && bankCardList.size() > 0) {
            for (SupportBankCard bankCard: bankCardList) {
                if (bankCard.supportGateSign) {
                    return true;
                }
            }
        }
        return false;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        LogicUtil.jsonPut(jsonObject, "bankStyleId", bankStyleId);
        LogicUtil.jsonPut(jsonObject, "bankName", bankName);
        LogicUtil.jsonPut(jsonObject, "iconUrl", iconUrl);
        LogicUtil.jsonPut(jsonObject, "helpAddress", helpAddress);
        LogicUtil.jsonPut(jsonObject, "maintain", maintain);
        // The "proposalCoupon" key is omitted when null, but "showAgreementInfo" and
        // "bankCardList" are always written, as empty arrays when their lists are null.
        if (proposalCoupon != null) {
            LogicUtil.jsonPut(jsonObject, "proposalCoupon", proposalCoupon.toJSONObject());
        }
        JSONArray showAgreements = new JSONArray();
        for (int j = 0; showAgreementInfo != null && j < showAgreementInfo.size(); j++) {
            showAgreements.put(showAgreementInfo.get(j).toJSONObject());
        }
        LogicUtil.jsonPut(jsonObject, "showAgreementInfo", showAgreements);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; bankCardList != null && i < bankCardList.size(); i++) {
            jsonArray.put(bankCardList.get(i).toJSONObject());
        }
        LogicUtil.jsonPut(jsonObject, "bankCardList", jsonArray);
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
