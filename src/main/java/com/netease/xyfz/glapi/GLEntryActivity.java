/*
 * Receives share callbacks. handleCallbak builds a GL API from the "APPID" property and hands it
 * the intent, and the API calls back onReq or onResp. onResp reports errorCode 0 as success and
 * any other code as failure through SdkBase.shareFinished. onCreate finishes right after handling,
 * while onNewIntent handles the intent without finishing.
 */
package com.netease.xyfz.glapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.godlikeshare.BaseReq;
import com.netease.godlikeshare.BaseResp;
import com.netease.godlikeshare.GLAPIFactory;
import com.netease.godlikeshare.IGLAPIEventHandler;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class GLEntryActivity extends Activity implements IGLAPIEventHandler {

    @Override
    public void onReq(BaseReq baseReq) {
        UniSdkUtils.d("UniSdk glsdk", "share onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        UniSdkUtils.d("UniSdk glsdk", "share onResp, errorCode=" + baseResp.errorCode + ", errorMessage=" + baseResp.errorMessage);
        SdkBase base = (SdkBase) SdkMgr.getInst();
        if (baseResp.errorCode == 0) {
            base.shareFinished(true);
        } else {
            base.shareFinished(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleCallbak(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleCallbak(intent);
    }

    private void handleCallbak(Intent intent) {
        // A new API object is created on every call, using the current APPID property.
        GLAPIFactory.createGLAPI(SdkMgr.getInst().getPropStr("APPID"), this).handleIntent(intent, this);
    }
}
