/*
 * Hosts the add-card payment flow. On creation it reads the launch extras, registers a one-key
 * add-card web handler and a local broadcast receiver, and applies a demote rule that may stop
 * setup. Otherwise it shows the first add-card fragment and starts background requests for
 * retention info, identity info and risk data. When the one-key add-card finish broadcast arrives,
 * it closes activities above AddCardDialogActivity, may force a short password to be set, and then
 * either sends pay.htm with the returned quickPayId or hands off to PayingActivity. Server return
 * codes go through a RedirectHandlerImpl, and exits are intercepted to show a retention dialog
 * once retention data has loaded.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.IDemotePage;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.PayCardConfig;
import com.netease.epay.sdk.base.risk_info.RiskInfo;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardRetainDialogFragment;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.PayCardBankDetailHelper;
import com.netease.epay.sdk.pay.hybrid.OneKeyAddCardPayHandler;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPayActivity extends FragmentLayoutActivity
        implements RedirectHandler, IShortPwdConfig, IDemotePage, IAddCardPage {
    /**
     * Intent extra key read into type; a missing extra gives 0, and only the value 8 makes
     * isResignCardPay true.
     */
    public static final String INTENT_KEY_TYPE = "type";

    private int type;
    /**
     * Taken from the IS_FROM_PAY_CHOOSER extra; when true, exitNotify returns without telling
     * PayController anything.
     */
    private boolean isFromPayChooser = false;

    /**
     * Delegate behind handleRedirect and isRedirectOccur; it maps the four listed return codes to
     * PayAddCard1Fragment and returns null for every other code.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {
        @Override
        protected Class getRedirectPageByCode(String code) {
            switch (code) {
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return PayAddCard1Fragment.class;
            }
            return null;
        }

    };


    @Override
    protected boolean shouldLockScreenOrientation() {
        // Returning false leaves screen orientation unlocked for this activity.
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {

        setContentView(R.layout.epaysdk_actv_full_fragment);
        // A missing extra gives 0, which makes getFirstFragment choose PayAddCardFragment.
        type = getIntent().getIntExtra(INTENT_KEY_TYPE, 0);

        isFromPayChooser = getIntent().getBooleanExtra("IS_FROM_PAY_CHOOSER", false);

        // The handler is registered here before any page is opened, and startActivity registers it
        // again before each launch.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardPayHandler.class);
        IntentFilter intentFilter = new IntentFilter("action_one_key_add_card_finish");
        // The receiver stays registered until onDestroy removes it from the same
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(oneKeyAddCardFinishReceiver, intentFilter);

        DemoteCfgData sCfgData = BaseData.sCfgData;
        if (sCfgData != null) {
            DemoteCfgData.RuleResult payRule = sCfgData.signPayDegrade;
            if (payRule != null) {
                // The current order id is attached to the rule before processRuleResult sees it.
                payRule.orderId = BaseData.getBus().orderId;
            }
            // When processRuleResult returns true, setup stops here: no content fragment is shown
            // and none of the three requests below is sent.
            boolean isGoNextStep = DemoteCfgData.processRuleResult(this, payRule);
            if(isGoNextStep){
                return;
            }
        }

        setFirstContentFragment();

        // None of these requests is awaited; their results are only stored or sent, so the first
        // fragment shows without them.
        queryRetentionInfo();
        queryIdentityInfo();
        uploadRiskInfo();

    }

    private void setFirstContentFragment() {
        setContentFragment(this.getFirstFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(oneKeyAddCardFinishReceiver);
    }

    /**
     * 一键包卡完成后的逻辑
     */
    private BroadcastReceiver oneKeyAddCardFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras still calls setShortPwd with null, which only closes
            // activities above AddCardDialogActivity and then returns.
            if (intent != null && intent.getExtras() != null) {
                //强制设置密码，提供快捷支付返回的qpid，如果不提供，则无法继续流程
                String quickPayId = intent.getExtras().getString("quickPayId");
                setShortPwd(quickPayId);
            } else {
                setShortPwd(null);
            }
        }
    };
    /**
     * Filled by queryRetentionInfo on success; while it or its inner list is null, interceptExit
     * falls back to the default exit.
     */
    private QueryRetentionInfos retentionInfos = null;

    /**
     * 挽留框关注项
     */
    private void queryRetentionInfo() {
        JSONObject params = new JsonBuilder()
                .addBizType()
                .build();
        // payType is only added for preAuth; for other pay types only the biz type is sent.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        HttpClient.startRequest("query_retention_info.htm", params, false, this, new NetCallback<QueryRetentionInfos>() {
            @Override
            public void success(FragmentActivity activity, final QueryRetentionInfos queryRetentionInfos) {
                retentionInfos = queryRetentionInfos;
            }
        }, false);
    }

    /**
     * Pays with the newly added card, identified by quickPayId, with challengeType none. It is
     * called from afterAddCard and again from the face-check callback after retcode 017131.
     */
    final void sendPayRequest(final String quickPayId) {
        JSONObject params = new JsonBuilder()
                .addBizType()
                .build();

        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        LogicUtil.jsonPut(params, "challengeType", "none");
        LogicUtil.jsonPut(params, "payType", "gateSignPay");
        LogicUtil.jsonPut(params, "bizType", "order");
        LogicUtil.jsonPut(params, "payMethod", "quickpay");
        PayController.addPasswordFreePayInfo(params);
        // Adds at most one discount field from the card in SupportAddBank.payCard: promotionId for
        // REALTIME, voucherId for VOUCHER, or comma-joined hongbaoIds for HONGBAO. Any other
        // coupon type adds nothing.
        if (SupportAddBank.payCard != null && SupportAddBank.payCard.couponInfo != null) {
            SupportCouponInfo couponInfo = SupportAddBank.payCard.couponInfo;
            if ("REALTIME".equals(couponInfo.couponType)) {
                LogicUtil.jsonPut(params, "promotionId", couponInfo.id);
            } else if ("VOUCHER".equals(couponInfo.couponType)) {
                LogicUtil.jsonPut(params, "voucherId", couponInfo.id);
            } else if ("HONGBAO".equals(couponInfo.couponType)) {
                if (couponInfo.couponIdList != null) {
                    StringBuilder sb = new StringBuilder();
                    // Joins the ids with commas and no trailing comma; for example, ids a, b and c
                    // give "a,b,c", and an empty list gives an empty string.
                    for (int i = 0; i < couponInfo.couponIdList.size(); i++) {
                        sb.append(couponInfo.couponIdList.get(i));
                        if (i < couponInfo.couponIdList.size() - 1) {
                            sb.append(",");
                        }
                    }
                    LogicUtil.jsonPut(params, "hongbaoIds", sb.toString());
                }
            }
        }

        HttpClient.startRequest("pay.htm", params, false, this, new PayCallback<PayingResponse>() {

            @Override
            public void onUnhandledFail(final FragmentActivity activity, final NewBaseResponse response) {
                // Only retcode 017131 gets the two-button face-verify dialog; every other failure,
                // and a null response, goes to the default PayCallback handling.
                if (response != null && "017131".equals(response.retcode)) {
                    TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getMsg() {
                            return response.retdesc;
                        }

                        @Override
                        public String getRight() {
                            return activity.getResources().getString(R.string.epaysdk_face_verify);
                        }

                        @Override
                        public void leftClick() {
                            // The left button closes the activity and reports the failure code to
                            // PayController. When no pay controller is registered, it reports the
                            // code to ExitUtil instead.
                            activity.finish();
                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null) {
                                payController.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                            } else {
                                ExitUtil.failCallback(response.retcode, response.retdesc);
                            }
                        }

                        // The right button runs the face flow, and its dealResult calls
                        // sendPayRequest again with the same quickPayId.
                        @Override
                        public void rightClick() {
                            // 人脸验证通过后重新发起支付
                            ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                                @Override
                                public void dealResult(ControllerResult result) {
                                    sendPayRequest(quickPayId);
                                }
                            });
                        }
                    });
                    LogicUtil.showFragmentInActivity(fragment, activity);
                } else {
                    super.onUnhandledFail(activity, response);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Failure parsing is delegated with this activity as the context, not the
                // callback's activity argument.
                return super.parseFailureBySelf(CardPayActivity.this, response);
            }
        });
    }

    @Override
    public Fragment getFirstFragment() {
        Fragment fragment;
        // Type 8 starts at PayAddCard1Fragment; every other type starts at PayAddCardFragment.
        if (isResignCardPay()) {
            fragment = new PayAddCard1Fragment();
        } else {
            fragment = new PayAddCardFragment();
        }
        return fragment;
    }

    @Override
    public void back(View view) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // While PayAddCard3Fragment is current, back asks for confirmation before leaving; any
        // other fragment uses the default back.
        if (currentFragment instanceof PayAddCard3Fragment) {
            showAuthCodeExitDialog(view);
        } else {
            super.back(view);
        }
    }

    private void showAuthCodeExitDialog(final View view) {
        TwoBtnFragCallback callback = new TwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return getString(R.string.epaysdk_auth_code_exit_warming);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_auth_code_continue_text);
            }

            // The continue button does nothing more, so the user stays on the current step.
            @Override
            public void rightClick() {
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_exit);
            }

            @Override
            public void leftClick() { // 点击退出
                // Calls the superclass back directly, bypassing this class's override so the
                // confirmation is not shown a second time.
                CardPayActivity.super.back(view);
            }
        };
        getExitTwiceConfirmDialog(callback).show(getSupportFragmentManager(), "exitConfirm");
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        if (isFromPayChooser) {
            // 来自支付方式选择页时不通知PayController
            return;
        }
        // No event is dealt when no pay controller is registered or when it reports
        // shouldAutoPopCheckoutPage; otherwise the exit code goes to PayController.deal.
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {

            if (payController.shouldAutoPopCheckoutPage()) {
                return;
            }

            BaseEvent event = new BaseEvent(code, this);
            payController.deal(event);
        }
    }

    @Override
    public void handleRedirect(String retCode, String retMsg) {
        // Each redirect is tracked with its code and message before delegating, including codes
        // that map to no page.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", retCode, retMsg); //统计推荐下一步动作触发的错误码和错误信息
        redirectHandler.handleRedirect(retCode, retMsg);
    }

    @Override
    public boolean isRedirectOccur(String retCode) {
        return redirectHandler.isRedirectOccur(retCode);
    }

    @Override
    public void gotoH5(String url) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        // Does nothing when no pay controller is registered.
        if (payController != null) {
            payController.gotoH5(this, url);
        }
    }

    public void jumpToOneClickAddCardDetail(SupportAddBank cardInfo) {
        // 身份信息存在但未认证时，清空本地缓存的身份信息
        if (BaseData.identityInfo != null && !BaseData.identityInfo.identified) {
            BaseData.identityInfo = null;
        }
        PayCardBankDetailHelper helper = new PayCardBankDetailHelper();
        // The card is handed to the helper in its string form.
        helper.jumpToCardBankDetail(this, cardInfo.toString());
    }

    /**
     * 强制设置密码
     */
    @Override
    public void setShortPwd(String quickPayId) {
        // Activities stacked above AddCardDialogActivity are closed first, even when quickPayId is
        // empty and nothing else follows.
        if (FrameworkActivityManager.getInstance().isExistTargetClass(AddCardDialogActivity.class)) {
            FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(AddCardDialogActivity.class);
        }
        if (TextUtils.isEmpty(quickPayId)) {
            return;
        }
        // The overridden hooks steer the flow. After the add-card step, addCardPayNextStep sets
        // the short password. An unsuccessful password result goes to PayingActivity and closes
        // this activity instead of calling the superclass.
        AddCardMustSetPwdPresenter presenter = new AddCardMustSetPwdPresenter() {

            @Override
            protected void addCardNextStep() {
                super.addCardNextStep();
                addCardPayNextStep(quickPayId);
            }

            @Override
            protected void afterSetPwd(ControllerResult result) {
                if (result.isSuccess) {
                    super.afterSetPwd(result);
                } else {
                    PayingActivity.startActivity(CardPayActivity.this);
                    CardPayActivity.this.finish();
                }
            }
        };
        // When preSignPayCard reports that no password is needed, the flow goes straight to
        // afterAddCard; otherwise the presenter's hooks drive it.
        boolean needSetPwd = presenter.preSignPayCard(this);
        if (!needSetPwd) {
            afterAddCard(quickPayId);
        }
    }

    private void addCardPayNextStep(final String quickPayId) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        String shortPayPwd = null;
        if (payController != null) {
            shortPayPwd = payController.getA();
        }
        // The value from getA is sent as shortPayPwd. If it is empty, or no pay controller exists,
        // the flow ends in PayingActivity without a request.
        if (TextUtils.isEmpty(shortPayPwd)) {
            PayingActivity.startActivity(this);
            finish();
            return;
        }
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "shortPayPwd", shortPayPwd);
        LogicUtil.jsonPut(params, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
        HttpClient.startRequest("set_short_pay_pwd.htm", params, false, this,
                new SetPwdNetCallBack(this) {
                    @Override
                    protected void goNextStep(boolean isSuccess) {
                        // Only a successful password set continues to afterAddCard; a failure ends
                        // in PayingActivity.
                        if (isSuccess) {
                            afterAddCard(quickPayId);
                        } else {
                            PayingActivity.startActivity(CardPayActivity.this);
                            CardPayActivity.this.finish();
                        }
                    }
                });
    }

    private void afterAddCard(String quickPayId) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            // The controller keeps quickPayId even when the direct payment below is not taken.
            payController.quickPayId = quickPayId;
        }
        PayCardConfig cardConfig = PayCardConfig.query();
        // Direct payment needs a non-empty quickPayId and an oneKeyAddCardPay config that reports
        // isOpen; otherwise PayingActivity takes over and this activity finishes.
        if (!TextUtils.isEmpty(quickPayId)
                && null != cardConfig.oneKeyAddCardPay
                && cardConfig.oneKeyAddCardPay.isOpen(this)) {
            sendPayRequest(quickPayId);
        } else {
            PayingActivity.startActivity(CardPayActivity.this);
            finish();
        }
    }


    public boolean isResignCardPay() {
        return type == 8;
    }

    @Override
    public void interceptExit() {
        // Without loaded retention data, exit behaves as the superclass defines.
        if (retentionInfos == null || retentionInfos.retentionInfos == null) {
            super.interceptExit();
            return;
        }

        Fragment fragment = getCurrentFragment();
        // On an AddCardFragment, the retention dialog offers card lookup, one-key bind, continue
        // adding or exit; only onExit calls realExit.
        if (fragment instanceof AddCardFragment) {
            AddCardDialogActivity.startActivity(this,
                    CardRetainDialogFragment.newInstance(new CardRetainDialogFragment.Callback() {
                        @Override
                        public void onQueryCard() {
                            // Skipped when BaseData holds no card lookup guide url.
                            if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                                WebViewDialogActivity.startActivity(CardPayActivity.this, BaseData.queryCardGuideUrl);
                            }
                        }

                        @Override
                        public void onOneKeyBind() {
                            ((AddCardFragment) fragment).jumpToOneKeyAddCardBankList();
                        }

                        @Override
                        public void onAddCard() {
                            // nothing to do
                        }

                        @Override
                        public void onExit() {
                            realExit();
                        }
                    }, retentionInfos.toString()));
        }

        // On AddCard1Fragment the exit happens at once; for any other fragment type this method
        // does nothing once retention data is loaded.
        if (fragment instanceof AddCard1Fragment) {
            realExit();
        }
    }

    /**
     * Stores the result in BaseData.queryIdentityInfo; the empty onUnhandledFail override means a
     * failure shows nothing to the user.
     */
    public void queryIdentityInfo() {
        JSONObject params = new JsonBuilder().addBizType().build();
        HttpClient.startRequest("query_identity_info.htm", params, false, this, new NetCallback<QueryIdentityInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryIdentityInfo resJson) {
                BaseData.queryIdentityInfo = resJson;
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {

            }
        }, false);
    }

    private void uploadRiskInfo() {
        // A switch value of OFF skips the upload; any other value, including no value, lets it
        // run.
        if ("OFF".equals(ConfigQuery.getInstance().query("epaysdk_aos_risk_info_switch"))) {
            return;
        }

        HttpClient.startRequest("upload_risk_info.htm", new IParamsCallback() {

            @Override
            public JSONObject getJsonObject() {
                // Device risk data is collected when HttpClient calls getJsonObject, not when the
                // request is set up.
                RiskInfo riskInfo = RiskInfo.createRiskInfo(CardPayActivity.this);

                JSONObject originParams = new JsonBuilder().build();

                try {
                    JSONObject riskInfoParams = riskInfo.toJson();
                    // A null risk JSON leaves riskInfo out. A JSONException is reported under
                    // EP1931, and the base params are still returned.
                    if (riskInfoParams != null) {
                        riskInfoParams.put("type", "DeviceExtraInfo");
                        originParams.put("riskInfo", riskInfoParams);
                    }
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP1931");
                }
                return originParams;
            }
        }, false, null, new NetCallback<Object>() {
            // The upload result is ignored.
            @Override
            public void success(FragmentActivity activity, Object o) {
            }
        }, 0);

    }


    @Override
    public void startActivity(Intent intent) {
        // Every activity started from here re-registers the oneKeyAddCardResult handler first, in
        // addition to the registration in onCreateSdkActivity.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardPayHandler.class);
        super.startActivity(intent);
    }
}
