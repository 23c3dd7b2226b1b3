/*
 * The game-facing calls: setup and listener registration, props, channel info, the nt actions and
 * the host activity's events. SdkBase implements them and spreads them to the sub-channels.
 */
package com.netease.ntunisdk.base;

import android.content.Intent;

/**
 * What the game calls on the UniSDK through SdkMgr.getInst(). The instance behind it is the main
 * channel, an SdkBase; its sub-channels hang below it (SdkBase.sdkInstMap).
 */
public interface GamerInterface {
    // init and callbacks to the game
    void ntInit(OnFinishInitListener listener);

    /**
     * threadType chooses where the listener runs; in SdkBase only ConstProp.LISTENER_CB_CALLER
     * keeps the calling thread, and any other value moves the call to the main thread.
     */
    void setLoginListener(OnLoginDoneListener listener, int threadType);

    void setLogoutListener(OnLogoutDoneListener listener, int threadType);

    void setOrderListener(OnOrderCheckListener listener, int threadType);

    void setExtendFuncListener(OnExtendFuncListener listener, int threadType);

    void setShareListener(OnShareListener listener, int threadType);

    // props and features
    String getPropStr(String key);

    /**
     * In SdkBase a key missing on a sub-channel falls back to the main channel, and then to
     * defValue.
     */
    String getPropStr(String key, String defValue);

    int getPropInt(String key, int defValue);

    void setPropStr(String key, String value);

    void setPropInt(String key, int value);

    boolean hasFeature(String key);

    // channel info
    String getChannel();

    String getAppChannel();

    String getPlatform();

    String getUdid();

    String getSDKVersion(String channel);

    String getAuthTypeName();

    /**
     * Reads the login state kept on the main channel.
     */
    boolean hasLogin();

    // game calls
    void ntLogin();

    void ntLogout();

    void ntGuestBind();

    void ntOpenManager();

    void ntUpLoadUserInfo();

    void ntGameLoginSuccess();

    void ntCheckOrder(OrderInfo orderInfo);

    void ntExtendFunc(String json);

    /** ntExtendFunc with objects for the channels (e.g. an OrderInfo). */
    void ntExtendFunc(String json, Object... params);

    void ntShare(ShareInfo shareInfo);

    boolean ntHasPlatform(String platform);

    void ntExit();

    // host activity events
    void handleOnResume();

    void handleOnPause();

    void handleOnRestart();

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);

    void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
