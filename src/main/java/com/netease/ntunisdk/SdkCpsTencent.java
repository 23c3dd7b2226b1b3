/*
 * Reads a channel id stored in the installed APK and publishes it as the app-wide APP_CHANNEL
 * property during init, then reports init success to a non-null listener. getChannel(File) tries
 * the V2 reader first and falls back to V1. Login, logout, order checks and the other account
 * hooks are empty or return null, so this class only supplies the channel.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.txgdt.channel.reader.ChannelReader;

import java.io.File;

/**
 * 1.安装器，读取渠道号，写入sdk渠道
 */

public class SdkCpsTencent extends SdkBase{
    private static final String TAG = "SdkCpsTencent";
    private static final String CHANNEL = "cps_tencent";
    private static final String SDK_VERSION = "2.0.3";


    public SdkCpsTencent(Context ctx) {
        super(ctx);

        // Marks this as a second channel that takes no payments itself.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);//不能调用支付接口，支付走渠道
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "SdkCpsTencent init");

        // getPackageCodePath gives the path of the installed APK, which is the file the channel
        // readers parse; if that file is missing, init still reports success without setting a
        // channel.
        File f = new File(myCtx.getPackageCodePath());
        if (f.exists()) {
            String channelId = getChannel(f);//读取渠道号
            UniSdkUtils.i(TAG, "channel: " + channelId);
            // A null or empty id leaves APP_CHANNEL as it was instead of overwriting it with
            // nothing.
            if (!TextUtils.isEmpty(channelId))
                SdkMgr.getInst().setPropStr("APP_CHANNEL", channelId);
        }
        // Init reports code 0 whether or not a channel was found.
        if (listener != null)
            listener.finishInit(0);
    }

    private static String getChannel(File file){//默认调用V2
        String res = ChannelReader.getChannelByV2(file);
        // V1 is tried only when V2 returns null; an empty string from V2 is returned as is, and
        // init then treats it as no channel.
        if(res == null)
            res = ChannelReader.getChannelByV1(file);
        return res;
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
