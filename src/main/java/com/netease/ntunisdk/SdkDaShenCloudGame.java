/*
 * Connects a cloud-gaming environment to the payment bridge: init picks one payment executor,
 * registers it with MPayBridge and then reports success on the UI thread. LightBridge is
 * initialised with the application context first. If it then reports support, a
 * LightPayExecutorImpl is registered; otherwise MHmBridge is initialised with the APPID property
 * and an MPayPluginExecutorBridgeImpl is registered. exit releases LightBridge. Login and account
 * hooks are empty, and myCtx must be an Activity because init and onInitFinish cast it.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.valtetor.cloud.bridge.netease.MHmBridge;
import com.valtetor.cloud.bridge.netease.MPayPluginExecutorBridgeImpl;
import com.netease.mpay.LightPayExecutorImpl;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;
import com.netease.mpay.ximpl.LightBridge;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

public class SdkDaShenCloudGame extends SdkBase {
    private static final String CHANNEL = "dashen_cloudgame";
    private static final String SDK_VERSION = "1.1.0(2)";
    private static final String TAG = "UniSDK DaShenCloud";

    public SdkDaShenCloudGame(Context ctx) {
        super(ctx);
        // INNER_MODE_NO_PAY is off, so payment stays enabled even though this is marked as a
        // second channel.
        setFeature("INNER_MODE_NO_PAY", false);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    /**
     * True only when the calling thread's id equals the id of the main looper's thread.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * A null listener is ignored. Otherwise finishInit runs directly when called on the main
     * thread, or is posted there with runOnUiThread, so the listener gets its result on the UI
     * thread in both cases.
     */
    private void onInitFinish(final OnFinishInitListener onFinishInitListener, final int ret) {
        if (onFinishInitListener == null) {
            return;
        }

        if (isMainThread()) {
            onFinishInitListener.finishInit(ret);
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFinishInitListener.finishInit(ret);
                }
            });
        }
    }

    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        // LightBridge is initialised first so that isSupport below can decide which executor to
        // register.
        LightBridge.getInstance().init(((Activity) myCtx).getApplicationContext());
        if (LightBridge.getInstance().isSupport()) {
            registerLightExecutor();
        } else {
            registerMhmExecutor();
        }
        // 回调
        onInitFinish(onFinishInitListener, 0);
        UniSdkUtils.d(TAG, "DaShenCloud.onInitFinish: OK");
    }

    private void registerLocalExecutor() {
        UniSdkUtils.d(TAG, "registerLocalExecutor");
        // Registers the nested test executor, which answers every pay request with an unknown
        // result.
        MPayBridge.getInstance().registerExecutor(new LocalTestPayExecutorImpl());
    }

    private void registerLightExecutor() {
        UniSdkUtils.d(TAG, "registerLightExecutor");
        MPayBridge.getInstance().registerExecutor(new LightPayExecutorImpl());
    }

    private void registerMhmExecutor() {
        UniSdkUtils.d(TAG, "registerMhmExecutor");
        // The APPID property is passed to MHmBridge as bid before the bridge executor is
        // registered, so the bridge is set up before any pay request reaches it.
        String bid = getPropStr("APPID");
        UniSdkUtils.d(TAG, "init");
        UniSdkUtils.d(TAG, "bid:" + bid);
        MHmBridge.getInstance().init(((Activity) myCtx).getApplication(), bid);
        MPayBridge.getInstance().registerExecutor(new MPayPluginExecutorBridgeImpl());
    }

    @Override
    public void exit() {
        super.exit();
        // LightBridge is released after the base exit, whichever executor init registered.
        LightBridge.getInstance().release();
    }

    @Override
    protected String getUniSDKVersion() {
        // Delegates to the static getSdkVersion, so both report SDK_VERSION.
        return getSdkVersion();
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

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    /**
     * Pay executor that never completes a payment: it claims the PAY action, reports support in
     * every case, returns null for any extra-data key, and answers each execute call with code 10
     * and RESULT_PAY_UNKNOWN.
     */
    private static final class LocalTestPayExecutorImpl implements MPayPluginExecutor {

        @Override
        public Action getAction() {
            return Action.PAY;
        }

        @Override
        public void execute(String params, Callback callback) {
            UniSdkUtils.d(TAG, String.format("execute s=%s", params));
            // A null callback is skipped, so that request gets no answer.
            if (callback != null) {
                callback.invoke(10, "RESULT_PAY_UNKNOWN");
            }
        }

        @Override
        public String getExtraDataSync(String key) {
            return null;
        }

        @Override
        public boolean isSupport() {
            return true;
        }
    }
}
