/*
 * Receives WeChat's callback intents. Each incoming intent goes through an IWXAPI built with the
 * app id from registerApp, and the activity finishes after every request or response. Only an auth
 * response is forwarded, as a local broadcast carrying errCode, code, state and errStr.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat calls back (the app's wxapi entry activities extend it). An auth answer is
 * handed to the waiting login page as the local broadcast "com.netease.mpay.auth.WeixinAuthBroadCast";
 * a pay answer needs nothing here, the order result screen settles the payment.
 */
public class WeixinHandlerActivity extends Activity implements IWXAPIEventHandler {
    public static final String ACTION_AUTH = "com.netease.mpay.auth.WeixinAuthBroadCast";
    /**
     * These extra names are shared with the Yixin and DaShen broadcasts, and AuthBroadcast and
     * AuthSdk read them back.
     */
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_ERR_STR = "errStr";

    /**
     * Static, so registerApp must set it before WeChat calls back; after unRegisterApp the api is
     * created with a null id.
     */
    private static String appId;

    public static void registerApp(String id) {
        appId = id;
    }

    public static void unRegisterApp() {
        appId = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled when the activity is
        // reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, false);
        // An intent the api does not handle leads to no onReq or onResp, so the activity is
        // finished here instead.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            Intent result = new Intent(ACTION_AUTH);
            result.putExtra(EXTRA_ERR_CODE, authResp.errCode);
            result.putExtra(EXTRA_CODE, authResp.code);
            result.putExtra(EXTRA_STATE, authResp.state);
            result.putExtra(EXTRA_ERR_STR, authResp.errStr);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        finish();
    }
}
