/*
 * Activity for online bank gateway payment that shows the gateway page in a web fragment. The
 * gateway URL comes from the launch intent. When the intent has none, getFirstFragment returns
 * null and getUrl fetches the URL instead. If the h5onlinebank controller marks a combination
 * wallet payment, QueryCombinationEpayOrder must succeed before the bankId is sent to
 * query_H5_ebank_url.htm. A non-empty URL is stored and set as an OnLineBackingPayFragment, and
 * every failure is passed to the controller's deal(). On creation the activity reads the extra and
 * registers the cyberBankPayResult handler before the base class setup runs.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.model.H5BankUrl;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.H5OnLineBankController;
import com.netease.epay.sdk.pay.hybrid.H5BankPayResultHandler;

import org.json.JSONObject;

/**
 * h5在线网关支付页面
 */
public class H5OnLineBankPayActivity extends WebActivity {
    /**
     * Extra key that Launch writes and onCreateSdkActivity reads back into postUrl.
     */
    public static final String H5EBANKURL = "h5BankUrl";
    /**
     * Holds the gateway URL. It decides whether a fetch is needed, what the fragment loads and
     * whether orientation is locked.
     */
    private String postUrl;

    public static void Launch(Context context, String postUrl) {
        Intent intent = new Intent(context, H5OnLineBankPayActivity.class);
        intent.putExtra(H5EBANKURL, postUrl);
        context.startActivity(intent);
    }

    /**
     * 查询网关地址并展示界面
     *
     * @param activity 当前页面
     */
    public void getUrl(final H5OnLineBankPayActivity activity) {
        // Without a registered controller, nothing can receive results, so the SDK exits with
        // FC1002 after reporting to Sentry.
        final H5OnLineBankController controller = (H5OnLineBankController) ControllerRouter.getController("h5onlinebank");
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP1935_P");
            ExitUtil.failCallback("FC1002", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
            return;
        }
        // For combination wallet payment, the order query runs first, and only its success
        // continues to the URL query. Its failure goes to the controller with this activity.
        if (controller.isChantEwalletPay) {
            new QueryCombinationEpayOrder() {
                @Override
                protected void querySuccess() {
                    queryUrlByBankId(controller, controller.bankId);
                }

                @Override
                protected void queryFailed(NewBaseResponse res) {
                    controller.deal(new BaseEvent(res, activity));
                }
            }.query(null, controller);
        } else {
            queryUrlByBankId(controller, controller.bankId);
        }
    }

    private void queryUrlByBankId(final H5OnLineBankController controller, String bankId) {
        JSONObject json = new JsonBuilder()
                .build();
        LogicUtil.jsonPut(json, "bankId", bankId);
        HttpClient.startRequest("query_H5_ebank_url.htm", json, false, this, new NetCallback<H5BankUrl>() {
            @Override
            public void success(FragmentActivity activity, H5BankUrl entity) {
                // A response with an empty URL is treated as bad server data and sent to the
                // controller as FC1004 instead of showing a page.
                if (!TextUtils.isEmpty(entity.h5EbankUrl)) {
                    postUrl = entity.h5EbankUrl;
                    setContentFragment(OnLineBackingPayFragment.newInstance2(true, postUrl, PayData.mainOrderId));
                } else {
                    BaseEvent event = new BaseEvent("FC1004", "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u6709\u8bef");
                    controller.deal(event);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse res) {
                // Failure responses go to the controller as an event with no activity attached.
                controller.deal(new BaseEvent(res, null));
                return true;
            }
        });
    }

    @Override
    public Fragment getFirstFragment() {
        // With no URL yet, the fetch starts asynchronously and null is returned. The fragment is
        // set later from queryUrlByBankId's success.
        if (TextUtils.isEmpty(postUrl)) {
            getUrl(this);
            return null;
        } else {
            return OnLineBackingPayFragment.newInstance2(true, postUrl, PayData.mainOrderId);
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // The extra is read before super.onCreateSdkActivity, so getFirstFragment and
        // shouldLockScreenOrientation see it if the base class calls them during creation.
        if (getIntent() != null)
            postUrl = getIntent().getStringExtra(H5EBANKURL);
        Hybrid.addHandlerType("cyberBankPayResult", H5BankPayResultHandler.class);
        super.onCreateSdkActivity(savedInstanceState);

    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        // Example: a URL containing "epaySdkScreenOrientation" anywhere gives true, while a null
        // or empty URL gives false.
        return !TextUtils.isEmpty(postUrl) && postUrl.contains("epaySdkScreenOrientation");
    }

    /**
     * 在线网关fragment
     */
    public static class OnLineBackingPayFragment extends WebPayFullFragment {
        /**
         * Packs the URL, the title flag and the main order id into fragment arguments under the
         * keys the web fragment reads.
         */
        public static OnLineBackingPayFragment newInstance2(boolean showTitle, String url, String orderId) {
            OnLineBackingPayFragment fragment = new OnLineBackingPayFragment();
            Bundle args = new Bundle();
            args.putString("WebView_postUrl", url);
            args.putBoolean("WebView_isNeedTitle", showTitle);
            args.putString("WebActivity_main_orderId", orderId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public String getType() {
            // Matches the key this activity uses to look up H5OnLineBankController.
            return "h5onlinebank";
        }
    }

}
