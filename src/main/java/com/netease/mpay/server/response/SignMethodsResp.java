/*
 * Holds the signing methods returned by the server, in server order. Callers find a method by its
 * numeric code, or take the first one whose app is installed or that needs no app. SignMethod maps
 * codes to icon resources and is Parcelable so it can be passed between Android components. Its
 * parcel read and write must keep the same field order.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.mpay.PackageUtils;
import com.netease.mpay.R;
import com.netease.mpay.server.LoginTypeHelper;

import java.util.ArrayList;

public class SignMethodsResp extends BaseResponse {
    /**
     * List order acts as priority: both lookups return the first qualifying entry.
     */
    public ArrayList<SignMethod> signMethods = new ArrayList<SignMethod>();

    /**
     * Skips null entries; returns null when no method has the code.
     */
    public SignMethod getMethodByCode(int code) {
        if (signMethods != null) {
            for (SignMethod method : signMethods) {
                if (method == null) {
                    continue;
                }
                if (method.code == code) {
                    return method;
                }
            }
        }
        return null;
    }

    public SignMethod getInstalledMethod(Activity activity) {
        if (signMethods != null) {
            for (SignMethod method : signMethods) {
                if (method == null) {
                    continue;
                }
                // A method with an empty packageName qualifies without any install check;
                // otherwise its package must be installed.
                if (TextUtils.isEmpty(method.packageName) || PackageUtils.isPackageInstalled(activity, method.packageName)) {
                    return method;
                }
            }
        }

        return null;
    }

    public static class SignMethod implements Parcelable {
        public int id;

        public String title;

        /**
         * Any code other than 1 to 4 gives -1, which is not a resource id, so a caller has to test
         * for it.
         */
        public static int getIconRes(int code) {
            switch (code) {
                case 1:
                    return R.drawable.netease_mpay__img_src_icon_alipay;
                case 2:
                    return R.drawable.netease_mpay__img_src_icon_alipay_scan;
                case 3:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay;
                case 4:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay_scan;
                default:
                    return -1;
            }
        }

        /**
         * Only codes 1 and 2 map to an icon; all others give -1.
         */
        public static int getFallbackIconRes(int code) {
            switch (code) {
                case 1:
                    return R.drawable.netease_mpay__img_src_icon_alipay;
                case 2:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay;
                default:
                    return -1;
            }
        }

        // 1 支付宝 app, 2 支付宝 scan, 3 微信 app, 4 微信 scan
        public int code;

        public String subtitle;

        public String payUrl;

        public String extra;

        public boolean enabled;

        public LoginTypeHelper.ResponseType responseType;

        // 应用包名，为空时不检查是否已安装
        public String packageName;

        /**
         * Reads in the same order writeToParcel writes.
         */
        protected SignMethod(Parcel in) {
            id = in.readInt();
            title = in.readString();
            code = in.readInt();
            subtitle = in.readString();
            payUrl = in.readString();
            extra = in.readString();
            enabled = in.readByte() != 0;
            // responseType travels as its string value and is rebuilt with fromValue.
            responseType = LoginTypeHelper.ResponseType.fromValue(in.readString());
            packageName = in.readString();
        }

        public static final Creator<SignMethod> CREATOR = new Creator<SignMethod>() {
            @Override
            public SignMethod createFromParcel(Parcel in) {
                return new SignMethod(in);
            }

            @Override
            public SignMethod[] newArray(int size) {
                return new SignMethod[size];
            }
        };

        public SignMethod(int id, String title, int code, String subtitle, String payUrl, String extra, boolean enabled, LoginTypeHelper.ResponseType responseType, String packageName) {
            this.id = id;
            this.title = title;
            this.code = code;
            this.subtitle = subtitle;
            this.payUrl = payUrl;
            this.extra = extra;
            this.enabled = enabled;
            this.responseType = responseType;
            this.packageName = packageName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeInt(code);
            dest.writeString(subtitle);
            dest.writeString(payUrl);
            dest.writeString(extra);
            dest.writeByte((byte) (enabled ? 1 : 0));
            // A null responseType is written as a null string.
            dest.writeString(responseType != null ? responseType.toValue() : null);
            dest.writeString(packageName);
        }
    }
}
