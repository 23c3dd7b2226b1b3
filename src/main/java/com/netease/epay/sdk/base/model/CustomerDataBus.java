/*
 * Holds the request parameters one SDK call works with: credentials, platform signature, order
 * ids, the raw appParam JSON, and the inherited sessionId and word/m/n offsets. deepCopy clones it
 * by round-tripping through a Parcel, so writeToParcel and the Parcel constructor decide which
 * members a copy keeps. updateParams copies that same set of members in place from another bus.
 * The helper methods read appParam or extraJsonData to tell which flow applies.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.epay.brick.crypto.CryptoFactor;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDataBus extends CryptoFactor implements Parcelable {
    /**
     * These three members, like crosId and ssid, are neither parcelled nor copied by updateParams.
     * deepCopy therefore resets them to null or 0, while updateParams keeps their old values.
     */
    public String coreAccountId;
    public String epayCookie;
    public long epayCookieExpTimeStamp;

    public UserCredentialsInternal userCredentials;

    public String platformSign;
    public String platformSignExpireTime;
    public String appPlatformId;
    public String orderPlatformId;
    public String timeStamp; //时间戳字段

    public String appParam;//商户、收银台 传给SDK大部分数据，都存在这儿
    public String bizParamInfo;//收银台组件传的参数，将在收银台组件内进行解析，sdk无需管
    public String orderId;

    public String originOrderId;

    public String accountId;//用于盛放从入参直接拿到的accountId

    public String displayAccountId;

    public String extraJsonData;

    public String crosId;
    public String ssid;
    public boolean useLiteParam;//接入方使用精简传参模式

    public CustomerDataBus() {

    }

    /**
     * The key is removed and appParam is re-serialized only when the key exists, after which
     * isMerChantEwallet returns false. Invalid JSON leaves appParam untouched.
     */
    public void clearAppParamPayStrategy(){
        if (appParam != null) {
            try {
                JSONObject jsonObject = new JSONObject(appParam);
                if(jsonObject.has("merchantWalletPayStrategy")){
                    jsonObject.remove("merchantWalletPayStrategy");
                    appParam = jsonObject.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The object is written into a fresh Parcel, rewound to position 0 and read back through
     * CREATOR. The Parcel is recycled in finally even if reading throws.
     */
    public CustomerDataBus deepCopy() {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(this, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(getClass().getClassLoader());
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    /**
     * Returns LoginType.NULL rather than null when no credentials are set.
     */
    public UserCredentialsInternal.LoginType getUserLoginType() {
        if (userCredentials != null) {
            return userCredentials.getLoginType();
        }
        return UserCredentialsInternal.LoginType.NULL;
    }

    //识别商户的E钱包支付流程
    public boolean isMerChantEwallet() {
        if (!TextUtils.isEmpty(appParam)) {
            try {
                JSONObject jsonObject = new JSONObject(appParam);
                // optJSONObject gives null when the key is missing or its value is not an object,
                // so a string value also yields false. A parse error is reported and likewise
                // yields false.
                JSONObject merchantWalletPayStrategyJson = jsonObject.optJSONObject("merchantWalletPayStrategy");
                return merchantWalletPayStrategyJson != null;

            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP1952_P");
            }
        }
        return false;
    }

    //判断是否走风控流程
    public boolean shouldGoWithRisk() {
        // This is a substring test, not JSON parsing, so risk_biz_type appearing anywhere in the
        // text turns the risk flow on.
        return !TextUtils.isEmpty(extraJsonData) && extraJsonData.contains("risk_biz_type");
    }

    /**
     * userCredentials is shared by reference with bus, not cloned.
     */
    public void updateParams(CustomerDataBus bus) {
        userCredentials = bus.userCredentials;
        platformSign = bus.platformSign;
        platformSignExpireTime = bus.platformSignExpireTime;
        appPlatformId = bus.appPlatformId;
        orderPlatformId = bus.orderPlatformId;
        timeStamp = bus.timeStamp;
        appParam = bus.appParam;
        bizParamInfo = bus.bizParamInfo;
        orderId = bus.orderId;
        sessionId = bus.sessionId;
        wordStart = bus.wordStart;
        wordEnd = bus.wordEnd;
        mStart = bus.mStart;
        mEnd = bus.mEnd;
        nStart = bus.nStart;
        nEnd = bus.nEnd;
        originOrderId = bus.originOrderId;
        accountId = bus.accountId;
        displayAccountId = bus.displayAccountId;
        extraJsonData = bus.extraJsonData;
        useLiteParam = bus.useLiteParam;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.userCredentials, flags);
        dest.writeString(this.platformSign);
        dest.writeString(this.platformSignExpireTime);
        dest.writeString(this.appPlatformId);
        dest.writeString(this.orderPlatformId);
        dest.writeString(this.timeStamp);
        dest.writeString(this.appParam);
        dest.writeString(this.bizParamInfo);
        dest.writeString(this.orderId);
        dest.writeString(this.sessionId);
        dest.writeInt(this.wordStart);
        dest.writeInt(this.wordEnd);
        dest.writeInt(this.mStart);
        dest.writeInt(this.mEnd);
        dest.writeInt(this.nStart);
        dest.writeInt(this.nEnd);
        dest.writeString(this.originOrderId);
        dest.writeString(this.accountId);
        dest.writeString(this.displayAccountId);
        dest.writeString(this.extraJsonData);
        dest.writeInt(this.useLiteParam ? 1 : 0);
    }

    protected CustomerDataBus(Parcel in) {
        // Passes UserCredentialsInternal's class loader so the nested Parcelable can be resolved.
        this.userCredentials = in.readParcelable(UserCredentialsInternal.class.getClassLoader());
        this.platformSign = in.readString();
        this.platformSignExpireTime = in.readString();
        this.appPlatformId = in.readString();
        this.orderPlatformId = in.readString();
        this.timeStamp = in.readString();
        this.appParam = in.readString();
        this.bizParamInfo = in.readString();
        this.orderId = in.readString();
        this.sessionId = in.readString();
        this.wordStart = in.readInt();
        this.wordEnd = in.readInt();
        this.mStart = in.readInt();
        this.mEnd = in.readInt();
        this.nStart = in.readInt();
        this.nEnd = in.readInt();
        this.originOrderId = in.readString();
        this.accountId = in.readString();
        this.displayAccountId = in.readString();
        this.extraJsonData = in.readString();
        // The boolean travels as an int, and any value other than 1 reads back as false.
        this.useLiteParam = in.readInt() == 1;
    }

    /**
     * readParcelable, and so deepCopy, rebuilds instances through this creator and the protected
     * constructor.
     */
    public static final Creator<CustomerDataBus> CREATOR = new Creator<CustomerDataBus>() {
        @Override
        public CustomerDataBus createFromParcel(Parcel source) {
            return new CustomerDataBus(source);
        }

        @Override
        public CustomerDataBus[] newArray(int size) {
            return new CustomerDataBus[size];
        }
    };
}
