/*
 * Plain holder of the add-card-while-paying answer. Only its Amount part is Parcelable, so only
 * the amounts can be written to and read from a Parcel.
 */
package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of adding a card while paying (the signing SMS sent): the card's quick-pay id, what the
 * code's check must name, and the order amounts the SMS step shows.
 */
public class AddCardInfoPay {
    public String quickPayId;
    public String chargeId;
    public String attach;
    public Amount amount;

    /** The order's amount and what the new card pays of it. */
    public static class Amount implements Parcelable {
        public String orderAmount;
        public String payAmount;

        public Amount() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them, orderAmount then
         * payAmount; changing one order without the other swaps the two values.
         */
        protected Amount(Parcel in) {
            orderAmount = in.readString();
            payAmount = in.readString();
        }

        /**
         * Parcelable requires this static CREATOR to rebuild an Amount from a Parcel.
         */
        public static final Creator<Amount> CREATOR = new Creator<Amount>() {
            @Override
            public Amount createFromParcel(Parcel in) {
                return new Amount(in);
            }

            @Override
            public Amount[] newArray(int size) {
                return new Amount[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderAmount);
            dest.writeString(payAmount);
        }
    }
}
