/*
 * Reads a channel id from the installed APK with ApkChanneling during init. Unless the id already
 * starts with a fixed prefix, it puts that prefix and a dot in front, then stores the result as
 * the app-wide APP_CHANNEL property before reporting init success. A read failure is logged and
 * handled like a missing channel. Login, payment and account hooks do nothing or return null.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.toutiao.utils.cps.ApkChanneling;

import java.io.File;
import java.io.IOException;

/**
 * 1.安装器，读取渠道号，写入sdk渠道
 */

public class SdkCpsToutiao extends SdkBase{
    private static final String TAG = "SdkCpsToutiao";
    private static final String CHANNEL = "cps_toutiao";
    private static final String SDK_VERSION = "1.2";


    public SdkCpsToutiao(Context ctx) {
        super(ctx);

        // Marks this as a second channel that takes no payments itself.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);//不能调用支付接口，支付走渠道
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "SdkCpsToutiao init");

        File f = new File(myCtx.getPackageCodePath());
        if (f.exists()) {
            String channelId = null;
            // An IOException leaves channelId null, so APP_CHANNEL is not set but init still
            // completes.
            try {
                channelId = ApkChanneling.getChannel(f);//读取渠道号
            } catch (IOException e) {
                e.printStackTrace();
            }
            UniSdkUtils.d(TAG, "init -> tag: " + channelId);
            if (!TextUtils.isEmpty(channelId)) {
                final String cps = getPrefixStr();
                // Example: with prefix P and a read id of 123 the stored value is P.123, while an
                // id that already starts with P is stored unchanged; the check looks only at the
                // prefix, not at the dot.
                if (!channelId.startsWith(cps)) {
                    channelId = cps + "." + channelId;
                }
                UniSdkUtils.d(TAG, "init -> channel: " + channelId);
                SdkMgr.getInst().setPropStr("APP_CHANNEL", channelId);
            }
        }

        // Init reports 0 whether or not a channel was found.
        if (listener != null)
            listener.finishInit(0);
    }

    /**
     * Builds the prefix one character at a time from the int character codes in pre, in array
     * order.
     */
    private String getPrefixStr() {
        // 渠道号前缀，按字符码拼接
        int[] pre = {110, 101, 116, 101, 97, 115, 101};
        StringBuilder sb = new StringBuilder();
        for (int i : pre) {
            sb.append((char) i);
        }
        return sb.toString();
    }

    @Override
    protected String getUniSDKVersion() {
        // Reports the same string as getSDKVersion.
        return getSDKVersion();
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void upLoadUserInfo() {

    }
}
