/*
 * Carries one login of a user in a form that can cross Android components as a Parcel. The login
 * type is fixed at construction and decides which public fields validateData requires; callers set
 * the other fields directly. writeToParcel and the Parcel constructor must handle the same nine
 * strings in the same order, or a restored object gets its fields shifted.
 */
package com.netease.epay.sdk.base.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The user's credentials as the SDK keeps them on its data bus: a URS token, a cookie, or an
 * account id of the host (outer account).
 */
public class UserCredentialsInternal implements Parcelable {

    public enum LoginType {
        NULL, TOKEN, COOKIE, THIRD_PARTY, CHANNELWALLET, MARKET;

        /** Login type of an outer account, by the account type the host names. */
        public static LoginType getOutAccountType(String accountType) {
            // Matching ignores case, so "market" gives MARKET; null or any other text falls back
            // to THIRD_PARTY.
            if ("CHANNELWALLET".equalsIgnoreCase(accountType)) {
                return CHANNELWALLET;
            }
            if ("MARKET".equalsIgnoreCase(accountType)) {
                return MARKET;
            }
            return THIRD_PARTY;
        }
    }

    /**
     * Never null: a null argument becomes NULL, which validateData always rejects and which
     * writeToParcel can still name.
     */
    private final LoginType loginType;
    public String loginId;
    public String loginToken;
    public String loginKey;
    public String cookie;
    public String cookieType;
    public String ssn;
    public String accountType;
    public String outerAccountId;

    public UserCredentialsInternal(LoginType loginType) {
        this.loginType = loginType == null ? LoginType.NULL : loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /** Whether the fields this login type needs are all given. */
    public boolean validateData() {
        // E.g. a TOKEN login with loginId and loginToken but an empty loginKey fails; ssn and
        // accountType are required by no type.
        switch (loginType) {
            case TOKEN:
                return !TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginToken) && !TextUtils.isEmpty(loginKey);
            case COOKIE:
                return !TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(cookieType);
            case THIRD_PARTY:
            case CHANNELWALLET:
            case MARKET:
                return !TextUtils.isEmpty(outerAccountId);
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        // Only the type, login id, account type and outer id go into the text; the token, key,
        // cookie and ssn are left out.
        return "loginType=" + loginType + ", loginId=" + loginId + ", accountType=" + accountType
                + ", outerAccountId=" + outerAccountId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by enum name; the Parcel constructor turns it back with valueOf, which throws on
        // a name the enum doesn't have.
        dest.writeString(loginType.name());
        dest.writeString(loginId);
        dest.writeString(loginToken);
        dest.writeString(loginKey);
        dest.writeString(cookie);
        dest.writeString(cookieType);
        dest.writeString(ssn);
        dest.writeString(accountType);
        dest.writeString(outerAccountId);
    }

    protected UserCredentialsInternal(Parcel in) {
        // Reads in exactly the order writeToParcel wrote.
        loginType = LoginType.valueOf(in.readString());
        loginId = in.readString();
        loginToken = in.readString();
        loginKey = in.readString();
        cookie = in.readString();
        cookieType = in.readString();
        ssn = in.readString();
        accountType = in.readString();
        outerAccountId = in.readString();
    }

    /**
     * Parcelable requires this so the framework can rebuild single instances and arrays of them.
     */
    public static final Creator<UserCredentialsInternal> CREATOR = new Creator<UserCredentialsInternal>() {
        @Override
        public UserCredentialsInternal createFromParcel(Parcel source) {
            return new UserCredentialsInternal(source);
        }

        @Override
        public UserCredentialsInternal[] newArray(int size) {
            return new UserCredentialsInternal[size];
        }
    };
}
