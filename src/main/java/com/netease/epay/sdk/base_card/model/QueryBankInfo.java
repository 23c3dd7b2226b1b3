/*
 * Holds the bank list response: all supported banks, gate-sign banks, recommended banks, a help
 * address and a proposed coupon. getSupportGateSignBanks tags each gate-sign entry in place before
 * returning the list. toString serialises only supportBanks, as a JSON array of index, bankName,
 * iconUrl and bankCardList entries.
 */
package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBankInfo {
    public ArrayList<SupportAllBank> supportBanks;
    public ArrayList<SupportAllBank> supportGateSignBanks;
    public ArrayList<SupportAllBank> recommendBanks;
    public String helpAddress;
    public SupportCouponInfo proposalCoupon;

    /**
     * 为支持门闪的列表添加累类型  "#" ，添加helpAdress
     */
    public ArrayList<SupportAllBank> getSupportGateSignBanks() {
        // Overwrites the entries in place on every call with the same values, so repeated calls
        // give the same result. A null list is returned as null.
        for (int i=0; supportGateSignBanks != null && i < supportGateSignBanks.size(); i++){
            supportGateSignBanks.get(i).index = "#";
            supportGateSignBanks.get(i).helpAddress = helpAddress;
        }
        return supportGateSignBanks;
    }

    /**
     * True only for a non-null list with exactly one entry; a null or empty list gives false.
     */
    public boolean onlyOneSupportBank() {
        if(supportBanks!=null){
            if(supportBanks.size()==1){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        JSONObject jsonObject;
        JSONObject jsonBank;
        JSONArray cardJsonArray;
        JSONArray jsonArray = new JSONArray();
        // A null supportBanks yields "[]", and a bank whose bankCardList is null gets an empty
        // "bankCardList" array.
        for (int i = 0; supportBanks != null && i < supportBanks.size(); i++) {
            jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject,"index",supportBanks.get(i).index);
            LogicUtil.jsonPut(jsonObject,"bankName",supportBanks.get(i).bankName);
            LogicUtil.jsonPut(jsonObject,"iconUrl",supportBanks.get(i).iconUrl);
            List<SupportBankCard> cardItems = supportBanks.get(i).bankCardList;
            cardJsonArray = new JSONArray();
            for (int j = 0; cardItems != null && j < cardItems.size(); j++) {
                jsonBank = new JSONObject();
                // 放入到json中的都是原始id
                LogicUtil.jsonPut(jsonBank,"bankId",cardItems.get(j).originBankId);
                LogicUtil.jsonPut(jsonBank,"bankName",cardItems.get(j).bankName);
                LogicUtil.jsonPut(jsonBank,"cardType",cardItems.get(j).cardType);
                cardJsonArray.put(jsonBank);
            }
            LogicUtil.jsonPut(jsonObject,"bankCardList",cardJsonArray);
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }
}
