/*
 * Receives callbacks from the Douyin open SDK and passes their results on to the SdkBase
 * singleton. onCreate creates the API and hands it the launching intent with this activity as the
 * handler. The SDK then reports back through onReq, onResp or onErrorIntent. For a share response,
 * onResp calls shareFinished; for an authorization response, it sends a JSON string to
 * extendFuncCall. It then tries to bring a fixed package's launcher activity to the front, and
 * both onResp and onErrorIntent finish the activity.
 */
package com.netease.ntunisdk.douyinapi;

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

    /**
     * Created in onCreate for each instance of the activity and used only to dispatch the incoming
     * intent.
     */
    private DouYinOpenApi ttOpenApi;
    /**
     * Reassigned from SdkMgr in every branch of onResp, so the value set in onCreate is not the
     * one those branches use.
     */
    private SdkBase base;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UniSdkUtils.d(TAG, "DouYinEntryActivity init!");

        // The cast expects the SdkMgr singleton to be an SdkBase; any other type would throw
        // ClassCastException here.
        base = (SdkBase) SdkMgr.getInst();

        ttOpenApi = DouYinOpenApiFactory.create(this);
        // Hands the launching intent to the SDK, which reports back through this object's onReq,
        // onResp or onErrorIntent.
        ttOpenApi.handleIntent(this.getIntent(), this);
    }

    /**
     * Requests from the SDK are ignored, and this path does not call finish().
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 4: 分享回调
        if (baseResp.getType() == 4) {
            // The cast relies on type 4 marking a share response, as the comment above states.
            Share.Response shareResp = (Share.Response) baseResp;
            UniSdkUtils.d(TAG, "errorMsg"+ shareResp.errorMsg);
            UniSdkUtils.d(TAG, "errorCode"+ shareResp.errorCode);

            UniSdkUtils.d(TAG, "subErrorCode"+ shareResp.subErrorCode);
            // 0: 成功, -2: 用户取消, -1: 失败
            switch (baseResp.errorCode) {
                case 0:
                    UniSdkUtils.d(TAG, "share success!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(true);
                    break;
                case -2:
                    UniSdkUtils.d(TAG, "share cancel!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
                case -1:
                    UniSdkUtils.d(TAG, "share failed!");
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
        if (baseResp.getType() == 2) {
            UniSdkUtils.d(TAG, "authorize callback");
            // Type 2 marks an authorization response, which makes this cast valid.
            Authorization.Response response = (Authorization.Response) baseResp;
            base = (SdkBase) SdkMgr.getInst();
            if (baseResp.isSuccess()){
                JSONObject jsonObject = new JSONObject();
                try {
                    // Only the success payload carries authCode. Both payloads send respCode 0 and
                    // the same respMsg, so the receiver must check authCode or errorCode to tell
                    // success from failure.
                    jsonObject.put("methodId", "authorize");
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
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId", "authorize");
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
        /**
         * 分享完成后跳回到游戏
         */
        UniSdkUtils.d(TAG, "getPackageName():" + getPackageName());

        /**
         * 用包的启动 Intent 拉起 app
         */
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.netease.blqx.jrtt");
        // getLaunchIntentForPackage returns null when the package has no launch activity or is not
        // installed; then nothing starts, but the activity still finishes. This step runs for
        // every response type, not only shares.
        if (intent!= null){
            UniSdkUtils.d(TAG, "intent():" + intent);
            startActivity(intent);
        }

        // Closes the activity after any response, including types other than 2 and 4.
        this.finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // An intent the SDK cannot handle closes the activity without calling shareFinished or
        // extendFuncCall, so no result reaches SdkBase.
        this.finish();
    }
}
