/*
 * Launches the bank-card scan screen and turns its outcome into the caller's result. The
 * constructor reads name and onlyScan from params, and start hands both to BankCardResultActivity
 * as intent extras. That activity sends every outcome back through deal, which closes the activity
 * before reporting.
 */
package com.netease.epay.sdk.ocr.controller;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.ocr.ui.BankCardResultActivity;

import org.json.JSONObject;

/**
 * 银行卡OCR--唤醒controller
 */
public class BankScanController extends BaseController {

    private String name;
    private boolean onlyScan=false;

    public BankScanController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // With null params, name stays null and onlyScan stays false.
        if (params != null) {
            name = params.optString("name");
            onlyScan=params.optBoolean("onlyScan");
        }
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        super.deal(baseEvent);
        if (baseEvent.activity != null && !baseEvent.activity.isFinishing()) {
            baseEvent.activity.finish();
        }
        // With a callback, the whole event becomes the result. Without one, the controller only
        // removes itself under bankcardScan, which is the same key the activity uses to look it
        // up.
        if (callback != null) {
            ControllerResult result = new ControllerResult(baseEvent);
            exitByCallBack(result);
        } else {
            ControllerRouter.removeController("bankcardScan");
        }
    }

    @Override
    public void start(Context context) {
        super.start(context);
        Intent intent = new Intent(context, BankCardResultActivity.class);
        intent.putExtra(BankCardResultActivity.EXTRA_KEY_KEEPER_NAME, name);
        intent.putExtra(BankCardResultActivity.EXTRA_KEY_ONLY_SCAN, onlyScan);
        context.startActivity(intent);
    }

}
