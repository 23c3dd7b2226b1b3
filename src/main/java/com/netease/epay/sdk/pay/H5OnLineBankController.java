/*
 * Runs an online-bank payment in a web page and ends the flow when a result event arrives. The
 * constructor reads the page address and bank id from the outer parameters and checks the shared
 * app parameters for a merchant wallet strategy. start opens the web activity with that address.
 * deal either hands the result to a registered callback or clears pay data and exits the SDK, then
 * finishes the event's activity.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class H5OnLineBankController extends BaseController {
    public boolean isChantEwalletPay = false; // whether appParam carries a merchant wallet pay strategy
    public String h5BankUrl;
    public String bankId;

    public H5OnLineBankController(JSONObject outParams, ControllerCallback controllerCallback) {
        super(outParams, controllerCallback);
        h5BankUrl = outParams.optString("h5BankUrl");
        bankId = outParams.optString("bankId");
        if (!TextUtils.isEmpty(getBus().appParam)) {
            try {
                JSONObject appParamsObj = new JSONObject(getBus().appParam);
                // The flag is true only when appParam parses and holds a merchantWalletPayStrategy
                // object; bad JSON is reported and leaves it false.
                isChantEwalletPay = appParamsObj.optJSONObject("merchantWalletPayStrategy") != null;
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP1950");
            }
        }
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        if (callback != null) {
            exitByCallBack(new ControllerResult(event));
        } else {
            PayData.resetData();
            exitSDK(event);
        }
        FragmentActivity activity = event.activity;
        // The activity is finished after the result is delivered, and not when it is missing or
        // already finishing.
        if (activity != null && !activity.isFinishing())
            event.activity.finish();
    }

    @Override
    public void start(Context ctx) {
        final String url = h5BankUrl;
        gotoH5(ctx, url);
    }

    private void gotoH5(Context ctx, final String url) {
        H5OnLineBankPayActivity.Launch(ctx, url);
    }
}
