/*
 * Carries a failed payment's reason and the server's suggested other way to pay between Android
 * components as a Parcelable. The Parcel constructor reads the six strings in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds an instance through that constructor.
 */
package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a payment failed and the other way the server recommends to pay it (switchBalance,
 * switchOtherCard, newCard, originCardBindAgain, switchSplitPay), with what that way needs.
 */
public class SecondPayInfo implements Parcelable {
    public String failReason;
    public String secondPayGuideMsg;
    public String recommendSwitchPayMethod;
    public String quickPayId;
    public String bankStyleId;
    public String supportGateSign;

    public SecondPayInfo() {
    }

    /**
     * Reads must stay in the same order as writeToParcel; a new field has to go in at the same
     * position in both methods, or every later field is read into the wrong slot.
     */
    protected SecondPayInfo(Parcel in) {
        failReason = in.readString();
        secondPayGuideMsg = in.readString();
        recommendSwitchPayMethod = in.readString();
        quickPayId = in.readString();
        bankStyleId = in.readString();
        supportGateSign = in.readString();
    }

    public static final Creator<SecondPayInfo> CREATOR = new Creator<SecondPayInfo>() {
        @Override
        public SecondPayInfo createFromParcel(Parcel in) {
            return new SecondPayInfo(in);
        }

        @Override
        public SecondPayInfo[] newArray(int size) {
            return new SecondPayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Only strings are written, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(failReason);
        dest.writeString(secondPayGuideMsg);
        dest.writeString(recommendSwitchPayMethod);
        dest.writeString(quickPayId);
        dest.writeString(bankStyleId);
        dest.writeString(supportGateSign);
    }
}
