/*
 * Parcelable holder of a one-pass number, its carrier token and the agreed flag. The Parcel
 * constructor reads mobile, token, then agreed as one byte, in the same order writeToParcel writes
 * them; changing one order without the other mixes the fields up.
 */
package com.netease.mpay.intent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A one-pass number fetched before the login window opens: the number (or carrier entry) it came
 * from, the carrier token, and whether it comes from the earlier prefetch.
 */
public class ExtraOnePass implements Parcelable {
    public String mobile;
    public String token;
    public boolean agreed;

    public ExtraOnePass(String mobile, String token, boolean agreed) {
        this.mobile = mobile;
        this.token = token;
        this.agreed = agreed;
    }

    protected ExtraOnePass(Parcel in) {
        mobile = in.readString();
        token = in.readString();
        // Any non-zero byte reads back as true.
        agreed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile);
        dest.writeString(token);
        // agreed travels as 1 or 0.
        dest.writeByte((byte) (agreed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtraOnePass> CREATOR = new Creator<ExtraOnePass>() {
        @Override
        public ExtraOnePass createFromParcel(Parcel in) {
            return new ExtraOnePass(in);
        }

        @Override
        public ExtraOnePass[] newArray(int size) {
            return new ExtraOnePass[size];
        }
    };
}
