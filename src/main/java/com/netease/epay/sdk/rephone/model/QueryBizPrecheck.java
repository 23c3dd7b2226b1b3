/*
 * Holds the server's list of prechecks for changing the safe phone. validate tells whether that
 * list can be used. Each PreCheck is Parcelable, so single checks can travel in a Bundle or an
 * Intent extra.
 */
package com.netease.epay.sdk.rephone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The ways the server allows to check the user before the safe phone is changed.
 */
public class QueryBizPrecheck {
    public ArrayList<PreCheck> preCheckList;

    /** True when at least one check is offered and every check names its type. */
    public boolean validate() {
        // Both a missing and an empty list fail.
        if (preCheckList == null || preCheckList.isEmpty()) {
            return false;
        }
        for (PreCheck check : preCheckList) {
            // One bad entry fails the whole list. For example, [{checkType:"FACE_RECOGNITION"},
            // null] fails at the null.
            if (check == null || TextUtils.isEmpty(check.checkType)) {
                return false;
            }
        }
        return true;
    }

    public static class PreCheck implements Parcelable {
        /** "SHORT_PAY_PASSWORD&MOBILE_SMS", "PAY_PASSWORD&MOBILE_SMS" or "FACE_RECOGNITION". */
        public String checkType;

        public PreCheck() {
        }

        /**
         * Reads fields in the order writeToParcel writes them, which is one string. A new field
         * must be added to both methods in the same position.
         */
        protected PreCheck(Parcel in) {
            checkType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(checkType);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no flags are reported.
            return 0;
        }

        public static final Creator<PreCheck> CREATOR = new Creator<PreCheck>() {
            @Override
            public PreCheck createFromParcel(Parcel in) {
                return new PreCheck(in);
            }

            @Override
            public PreCheck[] newArray(int size) {
                return new PreCheck[size];
            }
        };
    }
}
