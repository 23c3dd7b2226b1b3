/*
 * Receives Yixin's callback intents, hands each auth response to the waiting page as a local
 * broadcast, then finishes.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.IYXAPIEventHandler;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

/**
 * The activity Yixin calls back (the app's yxapi entry activity extends it). An auth answer is
 * handed to the waiting login page as the local broadcast "com.netease.mpay.auth.YiXinAuthBroadCast",
 * with the same extras as the WeChat one.
 */
public class YiXinHandlerActivity extends Activity implements IYXAPIEventHandler {
    public static final String ACTION_AUTH = "com.netease.mpay.auth.YiXinAuthBroadCast";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // Created with no app id, unlike the WeChat handler.
        IYXAPI api = YXAPIFactory.createYXAPI(this, null);
        // An intent the api does not handle gets no callback, so the activity is finished here.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResp(SendAuthToYX.Resp resp) {
        Intent result = new Intent(ACTION_AUTH);
        result.putExtra(WeixinHandlerActivity.EXTRA_ERR_CODE, resp.errCode);
        result.putExtra(WeixinHandlerActivity.EXTRA_CODE, resp.code);
        // Yixin's transaction goes in the state extra. No errStr extra is set, so readers get null
        // for it.
        result.putExtra(WeixinHandlerActivity.EXTRA_STATE, resp.transaction);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
