/*
 * Acts as a no-payment secondary channel whose only work happens in init. It reads a channel
 * string through TurboHelper and, when non-empty, writes it as APP_CHANNEL on the shared SdkMgr
 * instance rather than on this object. All other callbacks are empty or return null.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.monitor.payload.TurboHelper;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class SdkKwaiCps extends SdkBase {

    /**
     * The same string is returned by both getUniSDKVersion and getSDKVersion.
     */
    private static final String VERSION = "0.2.1-beta";
    private static final String CHANNEL = "kwai_cps";
    private static final String TAG = "SdkKwaiCps";

    public SdkKwaiCps(Context context) {
        super(context);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    protected String getUniSDKVersion() {
        return VERSION;
    }

    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        String kwaiChannel = TurboHelper.getChannel(myCtx);
        UniSdkUtils.d(TAG, "init -> channel: " + kwaiChannel);
        // An empty channel leaves APP_CHANNEL as it was and is only logged. init still reports
        // status 0 below, and a null listener is skipped.
        if (!TextUtils.isEmpty(kwaiChannel)) {
            SdkMgr.getInst().setPropStr("APP_CHANNEL", kwaiChannel);
        } else {
            UniSdkUtils.e(TAG, "init -> kwai's channel is invalid, failed to replace app channel");
        }
        if (onFinishInitListener != null) {
            onFinishInitListener.finishInit(0);
        }
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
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
    public void login() {

    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }
}
