/*
 * Receives callback intents from the DouYin open API. onCreate passes the intent to handleIntent,
 * which calls back onReq, onResp or onErrorIntent. onResp sends share results (type 4) to
 * SdkBase.shareFinished. It sends authorize results (type 2) as a JSON string to
 * SdkBase.extendFuncCall. It then brings up the launcher activity of package com.netease.xyfz and
 * finishes. An unreadable intent just finishes the activity.
 */
package com.netease.xyfz.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    public static final String TAG = "DouYinEntryActivity";
    private DouYinOpenApi ttOpenApi;
    /**
     * The SDK singleton, taken in onCreate and fetched again before each callback report.
     */
    private SdkBase base;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UniSdkUtils.d(TAG,"DouYinEntryActivity init!");
        base = (SdkBase) SdkMgr.getInst();
        ttOpenApi = DouYinOpenApiFactory.create(this);
        // Callbacks into this activity come from inside this call.
        ttOpenApi.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 4: 分享回调
        if (resp.getType() == 4) {
            Share.Response response = (Share.Response) resp;
            UniSdkUtils.d(TAG, "errorMsg" + response.errorMsg);
            UniSdkUtils.d(TAG, "errorCode" + response.errorCode);
            UniSdkUtils.d(TAG, "subErrorCode" + response.subErrorCode);
            // Only errorCode 0 counts as success. Failure (-1), cancel (-2) and any other code all
            // report false, so the receiver cannot tell a cancel from a failure.
            switch (resp.errorCode) {
                case 0:
                    UniSdkUtils.d(TAG, "share success!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(true);
                    break;
                case -1:
                    UniSdkUtils.d(TAG, "share failed!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
                case -2:
                    UniSdkUtils.d(TAG, "share cancel!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
                default:
                    UniSdkUtils.d(TAG, "share failed!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
            }
        }

        // 2: 授权回调
        if(resp.getType() == 2){
            UniSdkUtils.d(TAG, "authorize callback");
            // The cast relies on type 2 responses being Authorization.Response.
            Authorization.Response response = (Authorization.Response) resp;
            base = (SdkBase) SdkMgr.getInst();
            // The success JSON carries authCode and the failure JSON does not. Both set respCode 0
            // and respMsg "调用成功", so the receiver must tell them apart by authCode or errorCode.
            // If a put throws JSONException, the partly filled object is still sent.
            if(resp.isSuccess()){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId","authorize");
                    jsonObject.put("authCode", response.authCode);
                    jsonObject.put("errorMsg", response.errorMsg);
                    jsonObject.put("errorCode", response.errorCode);
                    jsonObject.put("channel", "douyinshare");
                    jsonObject.put("respCode", 0);
                    jsonObject.put("respMsg", "调用成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                base.extendFuncCall(jsonObject.toString());
            }else{
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId","authorize");
                    jsonObject.put("errorMsg", response.errorMsg);
                    jsonObject.put("errorCode", response.errorCode);
                    jsonObject.put("channel", "douyinshare");
                    jsonObject.put("respCode", 0);
                    jsonObject.put("respMsg", "调用成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                base.extendFuncCall(jsonObject.toString());
            }
        }

        UniSdkUtils.d(TAG,"getPackageName():" + getPackageName());
        // Runs for every response type. The package name is fixed and not taken from
        // getPackageName(). A null intent, meaning no launch activity, skips the relaunch but
        // still finishes.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.netease.xyfz");
        if (intent != null) {
            UniSdkUtils.d(TAG,"intent():" + intent);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        finish();
    }
}
