/*
 * Gives host applications static entry points. onCreate sets up the payment-confirmation and AAS
 * components, and the two init helpers start third-party login SDKs on demand. Used as the
 * Application itself, the class calls the static onCreate with itself.
 */
package com.netease.mpay;

import android.app.Application;
import android.content.Context;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.login.activity.BattleNetInitActivity;
import com.netease.mpay.login.activity.DouYinLogin2Activity;
import com.netease.payconfirm.ConfirmApi;

public class MpayApp extends Application {

    /**
     * Empty, so calling it has no effect.
     */
    public static void attachBaseContext(Application application, Context base) {

    }

    public static void onCreate(Application application, Context base) {
        ConfirmApi.onAppCreate(application);
        AASProxy.onApplicationCreate(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onCreate(this, this);
    }

    /**
     * 初始化抖音SDK
     * @param context 上下文
     */
    public static void initDouYin(Context context) {
        DouYinLogin2Activity.initSdk(context);
    }

    /**
     * 初始化战网SDK
     * @param context 上下文
     * @param gameId 游戏ID
     */
    public static void initBattleNet(Context context, String gameId) {
        BattleNetInitActivity.initSdk(context, gameId);
    }
}
