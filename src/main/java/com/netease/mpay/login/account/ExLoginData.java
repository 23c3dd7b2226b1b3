/*
 * Keeps a guest id, a list of account entries and a config that decides which of the two are
 * compared and kept. loadFrom or setConfig installs the config. isChanged then compares a fresh
 * guest id and list against the stored ones, and setData stores them under the same flags.
 * toAccountList turns SDK accounts into entries capped by the config's maxCount, and toJson writes
 * the guest id and list under "guest_account" and "account_list". A new instance carries an
 * all-off config, so until one is set isChanged returns false and toAccountList returns an empty
 * list.
 */
package com.netease.mpay.login.account;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.AccountList;
import com.netease.mpay.account.model.LoginAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExLoginData {
    public String guestUdid;
    public List<ExLoginInfo> accountList;
    /**
     * Both constructors set this to the all-off default. toAccountList, isChanged and setData read
     * its fields directly.
     */
    private ExLoginConfig config;

    /**
     * Copies the two check flags and the size cap from AccountConfig. The no-arg form turns both
     * checks off and sets the cap to 0.
     */
    public static class ExLoginConfig {
        public boolean guestCheckEnabled;
        public boolean accountCheckEnabled;
        public int maxCount;

        public ExLoginConfig() {
            this.guestCheckEnabled = false;
            this.accountCheckEnabled = false;
            this.maxCount = 0;
        }

        public ExLoginConfig(AccountConfig accountConfig) {
            this.guestCheckEnabled = accountConfig.exLoginGuestEnabled;
            this.accountCheckEnabled = accountConfig.exLoginAccountEnabled;
            this.maxCount = accountConfig.exLoginMaxCount;
        }
    }


    public ExLoginData() {
        this.accountList = new ArrayList<ExLoginInfo>();
        this.config = new ExLoginConfig();
    }

    /**
     * The given list reference is stored as is, so later changes the caller makes to it show up
     * here.
     */
    private ExLoginData(String mGuestUdid, List<ExLoginInfo> infos) {
        this.guestUdid = mGuestUdid;
        this.accountList = infos;
        this.config = new ExLoginConfig();
    }

    public static ExLoginData create(String mGuestUdid, List<ExLoginInfo> infos) {
        return new ExLoginData(mGuestUdid, infos);
    }

    /**
     * The comparison depends on order: the same entries in a different order count as changed.
     * Each pair is compared with ExLoginInfo.equals, which checks every field. A size mismatch
     * returns true without logging.
     */
    private static boolean isAccountListChanged(List<ExLoginInfo> oldList, List<ExLoginInfo> newList) {
        if (oldList.size() != newList.size()) {
            return true;
        }
        for (int i =0; i < oldList.size(); i++) {
            ExLoginInfo oldAccount = oldList.get(i);
            ExLoginInfo newAccount = newList.get(i);
            if (!oldAccount.equals(newAccount)) {
                Logger2.log("ExLoginData: hasChanged: " + oldAccount + " != " + newAccount);
                return true;
            }
        }
        return false;
    }

    /**
     * fromSdkAccountList drops nulls and type-2 accounts not pending registration. When guest
     * checks are off, removeInvalid also drops the first type-2 entry. The result is a subList
     * view of the freshly built list.
     */
    public List<ExLoginInfo> toAccountList(List<LoginAccount> sdkList) {
        // 应SDK提供的账号，来聚合出最新的ExLoginData账号
        List<ExLoginInfo> exLoginInfos = ExLoginDataUtil.fromSdkAccountList(sdkList);
        if (!config.guestCheckEnabled) {
            ExLoginDataUtil.removeInvalid(exLoginInfos);
        }
        // sizeLimit stays 0 when maxCount is 0 or less, giving an empty list. For example,
        // maxCount 3 keeps the first 3 of 5 entries, and keeps both of 2 entries.
        int sizeLimit = 0;
        if (config.maxCount > 0) {
            sizeLimit = Math.min(config.maxCount, exLoginInfos.size());
        }
        return exLoginInfos.subList(0, sizeLimit);
    }

    /**
     * A JSONException is logged, and the partly filled object is still returned. A null guestUdid
     * leaves "guest_account" absent, because JSONObject.put with a null value removes the key.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("guest_account", this.guestUdid);
            jsonObject.put("account_list", ExLoginDataUtil.toJsonArray(this.accountList));
        } catch (JSONException e) {
            Logger2.log(e);
        }
        Logger2.log("ExLoginData: toJson:" + jsonObject.toString());
        return jsonObject;
    }

    /**
     * The account list is taken by reference. Unlike setData, no flag filtering happens here.
     */
    public void loadFrom(AccountList accountList, ExLoginConfig config) {
        this.guestUdid = accountList.accountId;
        this.config = config;
        this.accountList =accountList.accounts;
    }

    public void setConfig(ExLoginConfig config) {
        this.config = config;
    }

    /**
     * A check that is turned off counts as unchanged. For example, with only accountCheckEnabled
     * set, a different guest id alone returns false. Guest ids go through TextUtils.equals, so two
     * nulls match.
     */
    public boolean isChanged(String guestUDID, List<ExLoginInfo> accountList) {
        boolean guestChanged = false;
        boolean accountChanged = false;
        if (config.guestCheckEnabled) {
            guestChanged = !TextUtils.equals(this.guestUdid, guestUDID);
        }
        if (config.accountCheckEnabled) {
            accountChanged = isAccountListChanged(this.accountList, accountList);
        }
        return guestChanged || accountChanged;
    }

    /**
     * Whatever a disabled check would compare is not kept: the guest id becomes null and the list
     * becomes empty.
     */
    public void setData(String guestUDID, List<ExLoginInfo> accountList) {
        this.guestUdid = guestUDID;
        if (!config.guestCheckEnabled) {
            this.guestUdid = null;
        }
        if (config.accountCheckEnabled) {
            this.accountList = accountList;
        } else {
            // Replaces the current list with a new empty one; the previous list is left as it was.
            this.accountList = new ArrayList<ExLoginInfo>();
        }
    }

    @Override
    public String toString() {
        return "ExLoginData{, mGuestUDID='" + this.guestUdid + "', mExLoginInfos=" + this.accountList + "}";
    }
}
