/*
 * Parcelable payment account with an id, a display id and an encrypted mobile value.
 */
package com.netease.epaysdk.sac.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayAccount implements Parcelable {
    public String accountId;
    public String displayAccountId;

    public String mobileEncrypt;

    public PayAccount(Parcel in) {
        accountId = in.readString();
        displayAccountId = in.readString();
    }

    public PayAccount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only accountId and displayAccountId are written, in this order. The Parcel constructor
        // reads them back in the same order, so mobileEncrypt is null after a round trip.
        dest.writeString(accountId);
        dest.writeString(displayAccountId);
    }

    public static final Creator<PayAccount> CREATOR = new Creator<PayAccount>() {
        @Override
        public PayAccount createFromParcel(Parcel in) {
            return new PayAccount(in);
        }

        @Override
        public PayAccount[] newArray(int size) {
            return new PayAccount[size];
        }
    };

}
