/*
 * Represents one remembered login account, built either from an SDK LoginAccount or from JSON.
 * toJson writes it back under the same keys fromJson reads. equals compares all seven fields, and
 * ExLoginData relies on it to decide whether a stored account list changed. toString prints the
 * JSON form.
 */
package com.netease.mpay.login.account;

import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.LoginAccount;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ExLoginInfo {
    public String uid;
    public int type;
    public String clientUsername;
    public long lastLoginTimestamp;
    public boolean inAccountDeletion;
    public String maskRelatedMobile;
    public boolean loginBySms;

    /**
     * Fields are read in order. Missing clientUsername or maskRelatedMobile is read as null;
     * otherwise the first missing or mistyped key stops parsing, so every later
     * field keeps its default, and the partly filled object is still returned.
     */
    public static ExLoginInfo fromJson(JSONObject jsonObject) {
        ExLoginInfo exLoginInfo = new ExLoginInfo();
        try {
            exLoginInfo.uid = jsonObject.getString("uid");
            exLoginInfo.type = jsonObject.getInt("type");
            exLoginInfo.clientUsername = jsonObject.optString("clientUsername", null);
            exLoginInfo.lastLoginTimestamp = jsonObject.getLong("lastLoginTimestamp");
            exLoginInfo.inAccountDeletion = jsonObject.getBoolean("isInAccountDeletion");
            exLoginInfo.maskRelatedMobile = jsonObject.optString("maskRelatedMobile", null);
            exLoginInfo.loginBySms = jsonObject.getBoolean("login_by_sms");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exLoginInfo;
    }

    public ExLoginInfo() {
    }

    /**
     * mobile maps to clientUsername and maskedMobile maps to maskRelatedMobile. loginBySms is
     * derived through AccountInfoMapper rather than copied from a field.
     */
    public ExLoginInfo(LoginAccount loginAccount) {
        this.uid = loginAccount.userId;
        this.type = loginAccount.loginType;
        this.clientUsername = loginAccount.mobile;
        this.lastLoginTimestamp = loginAccount.lastLoginTime;
        this.inAccountDeletion = loginAccount.inAccountDeletion;
        this.maskRelatedMobile = loginAccount.maskedMobile;
        this.loginBySms = AccountInfoMapper.isLoginBySms(loginAccount);
    }

    /**
     * A null string field is left out, because put with null removes the key. A null uid therefore
     * makes fromJson fail at its first read and return an object holding only defaults.
     */
    public JSONObject toJson() {
        JSONObject toJsonObject = new JSONObject();
        try {
            toJsonObject.put("uid", this.uid);
            toJsonObject.put("type", this.type);
            toJsonObject.put("clientUsername", this.clientUsername);
            toJsonObject.put("lastLoginTimestamp", this.lastLoginTimestamp);
            // The key "isInAccountDeletion" differs from the field name. fromJson reads the same
            // key, so both must change together.
            toJsonObject.put("isInAccountDeletion", this.inAccountDeletion);
            toJsonObject.put("maskRelatedMobile", this.maskRelatedMobile);
            // This key uses snake case, unlike the others, and fromJson matches it exactly.
            toJsonObject.put("login_by_sms", this.loginBySms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExLoginInfo that = (ExLoginInfo) o;
        return this.type == that.type
                && this.lastLoginTimestamp == that.lastLoginTimestamp
                && this.inAccountDeletion == that.inAccountDeletion
                && this.loginBySms == that.loginBySms
                && Objects.equals(uid, that.uid)
                && Objects.equals(clientUsername, that.clientUsername)
                && Objects.equals(maskRelatedMobile, that.maskRelatedMobile);
    }

    @Override
    public String toString() {
        return "ExLoginInfo: " + this.toJson();
    }
}
