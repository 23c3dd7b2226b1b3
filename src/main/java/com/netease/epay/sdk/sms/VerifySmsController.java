/*
 * Runs the "verifySms" route. The constructor copies the request parameters into fields, and start
 * packs them into a Bundle to launch VerifySmsActivity. deal finishes the event's activity and
 * ends the flow, either through the callback or through exitSDK. The activity and fragment look
 * this controller up through ControllerRouter to read isCbgWalletBalancePay and to report aborts
 * or errors.
 */
package com.netease.epay.sdk.sms;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

/**
 * Controller for smsCode
 */
public class VerifySmsController extends BaseController {

    private String uuid;
    private String title;
    private String tips;
    private boolean isVoice;
    private boolean isFullPage;
    private String quickPayId;
    private String businessType;
    private String mobileMask;
    private boolean isCbgCombinePay;
    /**
     * Public because VerifySmsActivity and VerifySmsFragment read it to choose the no-phone
     * handling and the presenter.
     */
    public boolean isCbgWalletBalancePay;

    public VerifySmsController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // optString without a default gives "" for a missing key, so uuid, mobileMask and
        // quickPayId are never null. An absent quickPayId therefore arrives as "", which sends the
        // activity down the account-info lookup.
        uuid = params.optString("uuid");
        // title and tips stay null when absent, so the screens keep their default texts.
        title = params.optString("title", null);
        tips = params.optString("tips", null);
        isVoice = params.optBoolean("isVoice", false);
        isCbgCombinePay = params.optBoolean("isCbgCombinePay", false);
        isCbgWalletBalancePay = params.optBoolean("isCbgWalletBalancePay", false);
        // The default follows isCbgWalletBalancePay. For example, wallet-balance pay with no
        // isFullPage key opens the full page.
        isFullPage = params.optBoolean("isFullPage", isCbgWalletBalancePay);
        mobileMask = params.optString("mobile");
        quickPayId = params.optString("quickPayId");
        businessType = params.optString("businessType", "");
    }

    /**
     * 结束当前页面，有回调时回调结果，否则退出SDK
     */
    @Override
    public void deal(BaseEvent response) {
        FragmentActivity activity = response.activity;
        // An activity that is already finishing is not finished a second time.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }

        // Without a callback the whole SDK exits with the event. Otherwise only the event's code
        // and message reach the caller.
        if (callback == null) {
            exitSDK(response);
        } else {
            exitByCallBack(new ControllerResult(response.code, response.msg));
        }
    }

    /**
     * 用作当前controller的入口
     */
    @Override
    public void start(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString(VerifySmsActivity.TITLE, title);
        bundle.putString(VerifySmsActivity.TIPS, tips);
        bundle.putBoolean("isVoice", isVoice);
        bundle.putBoolean("isCbgCombinePay", isCbgCombinePay);
        bundle.putBoolean("isFullPage", isFullPage);
        bundle.putString("mobile", mobileMask);
        bundle.putString("quickPayId", quickPayId);
        bundle.putString("businessType", businessType);
        JumpUtil.go2Activity(context, VerifySmsActivity.class, bundle);
    }
}
