/*
 * Receives share-result intents for the share API and reports the outcome to the SdkMgr instance
 * as success or failure. Both onCreate and onNewIntent pass the intent to handleCallbak. That
 * method builds an API object from the APPID property and hands it the intent, with this activity
 * as the event handler, so results come back through onReq or onResp.
 */
package com.netease.g0.glsdk.glapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.godlikeshare.BaseReq;
import com.netease.godlikeshare.BaseResp;
import com.netease.godlikeshare.GLAPIFactory;
import com.netease.godlikeshare.IGLAPIEventHandler;
import com.netease.godlikeshare.IGodLikeOpenApi;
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
		
		SdkBase sdk = (SdkBase) SdkMgr.getInst();
		// Only errorCode 0 counts as success; any other code reports shareFinished(false).
		if(baseResp.errorCode == 0){
			sdk.shareFinished(true);
		}else{
			sdk.shareFinished(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleCallbak(getIntent());
		// The activity finishes right after handing off its launch intent.
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleCallbak(intent);
	}
	
	private void handleCallbak(Intent intent){
        String appid = SdkMgr.getInst()
                .getPropStr("APPID");
        IGodLikeOpenApi api = GLAPIFactory.createGLAPI(appid, this);
        api.handleIntent(intent, this);
	}
}
