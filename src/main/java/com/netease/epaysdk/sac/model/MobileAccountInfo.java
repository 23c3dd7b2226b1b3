/*
 * Parcelable holder for a masked and an encrypted mobile number, so it can be passed between
 * Android components.
 */
package com.netease.epaysdk.sac.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑定手机号信息
 */
public class MobileAccountInfo implements Parcelable {

    public String mobileMask;

    public String mobileEncrypt;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (mask, then encrypted value) must match the read order in the Parcel
     * constructor, or the two fields swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.mobileMask);
        dest.writeString(this.mobileEncrypt);
    }

    public static final Creator<MobileAccountInfo> CREATOR = new Creator<MobileAccountInfo>() {
        @Override
        public MobileAccountInfo createFromParcel(Parcel source) {
            return new MobileAccountInfo(source);
        }

        @Override
        public MobileAccountInfo[] newArray(int size) {
            return new MobileAccountInfo[size];
        }
    };

    /**
     * Used by CREATOR to rebuild an instance, reading the fields in the same order writeToParcel
     * wrote them.
     */
    public MobileAccountInfo(Parcel in) {
        this.mobileMask = in.readString();
        this.mobileEncrypt = in.readString();
    }

    public MobileAccountInfo() {
    }

}
