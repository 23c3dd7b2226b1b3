/*
 * Static converters that move account entries between JSON, the SDK's LoginAccount list and the
 * in-memory ExLoginInfo list. fromJson and parseAccountList read JSON into ExLoginData, and
 * toJsonArray writes a list back. fromSdkAccountList and toSdkAccountList map to and from
 * LoginAccount, skipping null elements. removeInvalid trims the list that
 * ExLoginData.toAccountList builds.
 */
package com.netease.mpay.login.account;

import com.netease.mpay.Logger2;
import com.netease.mpay.account.model.LoginAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExLoginDataUtil {
    /**
     * A missing "guest_account" becomes the empty string through optString, not null. A missing or
     * non-array "account_list" gives an empty list.
     */
    public static ExLoginData fromJson(JSONObject jsonObject) {
        Logger2.log("ExLoginDataUtil: json2ExLoginData:" + jsonObject.toString());
        ExLoginData data = new ExLoginData();
        data.guestUdid = jsonObject.optString("guest_account");
        JSONArray array = jsonObject.optJSONArray("account_list");
        data.accountList.addAll(parseAccountList(array));
        return data;
    }

    /**
     * Elements that are not JSON objects are skipped, so the result can be shorter than the array.
     */
    public static List<ExLoginInfo> parseAccountList(JSONArray array) {
        List<ExLoginInfo> infos = new ArrayList<>();
        if (array == null) {
            return infos;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                infos.add(ExLoginInfo.fromJson(object));
            }
        }
        return infos;
    }

    /**
     * Removes each null met before the first type-2 entry, removes that one entry and stops, so
     * nulls and type-2 entries after it remain. For example, [null, A(type 2), null, B(type 2)]
     * becomes [null, B(type 2)].
     */
    public static void removeInvalid(List<ExLoginInfo> exLoginInfos) {
        for (Iterator<ExLoginInfo> iterator = exLoginInfos.iterator(); iterator.hasNext();) {
            ExLoginInfo loginInfo = iterator.next();
            if (loginInfo == null) {
                iterator.remove();
                continue;
            }
            if (loginInfo.type == 2) {
                iterator.remove();
                break;
            }
        }
    }

    public static ArrayList<LoginAccount> toSdkAccountList(List<ExLoginInfo> infos) {
        ArrayList<LoginAccount> loginAccounts = new ArrayList<>();
        for (ExLoginInfo info : infos) {
            if (info == null) {
                continue;
            }
            loginAccounts.add(new LoginAccount(info));
        }
        return loginAccounts;
    }

    /**
     * A type-2 account is kept only while isPendingRegistration() returns true.
     */
    public static ArrayList<ExLoginInfo> fromSdkAccountList(List<LoginAccount> loginAccounts) {
        ArrayList<ExLoginInfo> exLoginInfos = new ArrayList<>();
        for (LoginAccount loginAccount : loginAccounts) {
            if (loginAccount == null) {
                continue;
            }
            if (loginAccount.loginType == 2 && !loginAccount.isPendingRegistration()) {
                continue;
            }
            exLoginInfos.add(new ExLoginInfo(loginAccount));
        }
        return exLoginInfos;
    }

    /**
     * Entries are written in list order, each through ExLoginInfo.toJson.
     */
    public static JSONArray toJsonArray(List<ExLoginInfo> accountList) {
        JSONArray array = new JSONArray();
        for (ExLoginInfo info : accountList) {
            array.put(info.toJson());
        }
        return array;
    }
}
