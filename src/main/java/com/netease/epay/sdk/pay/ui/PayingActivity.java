/*
 * Runs the payment screen. On creation or relaunch it gets the "pay" PayController from
 * ControllerRouter and may first resolve a combination order. It then starts account binding,
 * tries an automatic account switch, or sends the home page request. Control passes from init to
 * dealNeedAutoSwitchAccount, then to checkBindMobileInfo, to queryLastSuccessAccount and
 * tryAutoSwitch, or to queryHomePage; the switch path ends in queryHomePage when its callbacks
 * return. These steps share state through PayController fields and PayData statics, which they
 * read and reset. Payment and verification calls are passed to an IPayingPresenter, and back
 * presses go first to fragments that implement BackPressedListener.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.qconfig.SwitchAccountConfig;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.IPayPage;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.model.CheckBindMobileInfo;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayingActivity extends FragmentDialogActivity implements IPayPage {

    /**
     * Created in onCreateSdkActivity, so it is null before that; the forwarding methods below
     * check for null before using it.
     */
    private IPayingPresenter presenter;
    /**
     * Market data cached by position key; getMarketPosition only ever stores key "2".
     */
    public Map<String, MarketData> marketInfo = new HashMap<>();
    /**
     * Goes one way: setPayingCardFromChosen sets it to true and nothing shown here clears it.
     */
    private boolean isPayingCardFromChosen = false;

    /**
     * A null context falls back to the framework's current activity. CLEAR_TOP removes activities
     * above an existing instance; whether that instance is reused and receives onNewIntent depends
     * on its launch mode.
     */
    public static void startActivity(Context context) {
        if (context == null) {
            context = FrameworkActivityManager.getInstance().currentActivity();
        }
        Intent intent = new Intent(context, PayingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * formCreate is true from onCreateSdkActivity and false from onNewIntent, and only true allows
     * an automatic account switch. A merchant e-wallet order is queried first, and routing
     * continues only if that query succeeds.
     */
    private void init(boolean formCreate) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller == null) {
            // Without a pay controller nothing can continue, so the SDK exits with failure code
            // FC1002.
            SdkExitKeeper.callExitFailed("FC1002", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
            return;
        }
        // Read before the asynchronous query so that both branches use the same config snapshot.
        SwitchAccountConfig switchAccountCfg = SwitchAccountConfig.query();
        if (controller.isMerChantEwalletObj) {
            new QueryCombinationEpayOrder() {
                @Override
                protected void querySuccess() {
                    // Clearing the flag means a later init, such as one from onNewIntent, skips
                    // the combination query.
                    controller.isMerChantEwalletObj = false;
                    dealNeedAutoSwitchAccount(formCreate, switchAccountCfg);
                }

                @Override
                protected void queryFailed(NewBaseResponse netResponse) {
                    // On failure the response goes to the controller as a BaseEvent, and neither
                    // binding nor the home page request follows.
                    controller.deal(new BaseEvent(netResponse, PayingActivity.this));
                }
            }.query(PayingActivity.this, controller);
        } else {
            dealNeedAutoSwitchAccount(formCreate, switchAccountCfg);
        }
    }

    /**
     * Binding takes precedence over everything else. An auto switch needs all five conditions, and
     * hasSwitchAccount is set before the query so it runs at most once per controller. For
     * example, a relaunch with formCreate false always reaches queryHomePage unless binding
     * starts.
     */
    private void dealNeedAutoSwitchAccount(boolean formCreate, SwitchAccountConfig switchAccountCfg) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (checkIfBindAccount(controller.bindAccount)) {
            return;
        }
        if (!controller.hasSwitchAccount && controller.supportSwitchAccount && formCreate && switchAccountCfg.isEnableQuickSwitch() &&
                !DependencyGovernConfig.query().ursLoginProtectedOpen()) {
            controller.hasSwitchAccount = true;
            queryLastSuccessAccount();
        } else {
            queryHomePage();
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // The presenter must exist before init, because later steps forward to it.
        presenter = new EpayPayActvPresenter(this);
        init(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 relaunches this page through the static helper above (the Context
        // overload), whatever resultCode is.
        if (requestCode == 1001) {
            startActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when no fragment consumed the press.
        if (!interceptBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Contract for the presenter that this activity delegates to; EpayPayActvPresenter is the
     * implementation created here.
     */
    public interface IPayingPresenter {
        void baseVerifyResult(JSONObject jo, String requestId);

        void switchVerifyItem(String item);

        void sendPayRequest(JSONObject jo);

        void showCurrentPayFragment();

        void setVerifyChangeVisible(FragmentTitleBar fragmentTitleBar, EpayPayActvPresenter.VerifyChangeListener listener);
    }

    /**
     * Fragments are checked in fragment manager order, and the first whose handleBackPressed
     * returns true stops the search. A null or empty list yields false.
     */
    private boolean interceptBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; fragments != null && fragments.size() > i; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BackPressedListener) {
                BackPressedListener listener = (BackPressedListener) fragment;
                if (listener.handleBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }


    public void sendPayRequest(JSONObject params) {
        if (presenter != null)
            presenter.sendPayRequest(params);
    }

    /**
     * When the controller forces the pay chooser, the flag and PayData.nowPayChooser are cleared
     * before the presenter picks the fragment to show.
     */
    public void showCurrentPayFragment() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && controller.foceToPayChooser) {
            controller.foceToPayChooser = false;
            PayData.nowPayChooser = null;
        }
        presenter.showCurrentPayFragment();
    }

    public void switchVerifyItem(String verifyType) {
        if (presenter != null)
            presenter.switchVerifyItem(verifyType);
    }

    public void setVerifyChangeVisible(FragmentTitleBar fragmentTitleBar, EpayPayActvPresenter.VerifyChangeListener listener) {
        if (presenter != null)
            presenter.setVerifyChangeVisible(fragmentTitleBar, listener);
    }

    public void baseVerifyResult(JSONObject params, String requestId) {
        if (presenter != null)
            presenter.baseVerifyResult(params, requestId);
    }

    /**
     * Skipped for preAuth and installment pay types. Otherwise it requests market position "2",
     * caches the result, and passes it to the PayFragment if one fills fragment_content.
     */
    public void getMarketPosition() {
        if ("preAuth".equals(BaseData.payType) || "installment".equals(BaseData.payType)) {
            return;
        }
        final JSONObject jo = new JsonBuilder().build();
        LogicUtil.jsonPut(jo, "position", "2");
        HttpClient.startRequest("get_market_position.htm", jo, false, PayingActivity.this, new NetCallback<MarketData>() {
            @Override
            public void success(FragmentActivity activity, MarketData result) {
                marketInfo.put("2", result);
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                if (f instanceof PayFragment) {
                    ((PayFragment) f).setAdvertise(result);
                }
            }

            // Returns true and takes no other action, so a failed lookup leaves marketInfo and the
            // page unchanged.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return true;
            }

        }, false);
    }

    /**
     * The result is stored in PayData for the binding fragments. needAuth decides whether the
     * plain binding page or the binding-with-auth page is shown.
     */
    private void checkBindMobileInfo() {
        JSONObject jo = new JsonBuilder().build();
        HttpClient.startRequest("check_to_bind_mobile_info.htm", jo, true, this, new NetCallback<CheckBindMobileInfo>() {
            @Override
            public void success(FragmentActivity activity, CheckBindMobileInfo result) {
                // 返回为空的异常情况
                if (result == null) {
                    return;
                }
                PayData.checkBindMobileInfo = result;
                if (!result.needAuth) {
                    PayBindAccountFragment.showPayBindAccountFragment(PayingActivity.this);
                } else {
                    PayBindAccountAuthFragment.showPayBindAccountAuthFragment(PayingActivity.this);
                }
            }

        }, true);
    }

    /**
     * Returns true when the binding flow has been started, which tells the caller to stop routing.
     */
    private boolean checkIfBindAccount(boolean bindAccount) {
        // 如果需要绑定账户但是当前没有支付渠道
        if (bindAccount && PayData.nowPayChooser == null) {
            checkBindMobileInfo();
            return true;
        }
        return false;
    }

    public boolean isPayingCardFromChosen() {
        return isPayingCardFromChosen;
    }

    public void setPayingCardFromChosen() {
        isPayingCardFromChosen = true;
    }


    /********switchAccount************************/
    private void queryHomePage() {
        // Last step of every path that does not bind or fail.
        new HomePageRequest(this).execute();
    }

    /**
     * businessType 0 asks the switchAccount controller for previously successful accounts. Any
     * result that is not a JSONArray is treated as null.
     */
    private void queryLastSuccessAccount() {
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "mainAccountId", PayData.mainAccountId);
        LogicUtil.jsonPut(params, "businessType", 0);
        ControllerRouter.route("switchAccount", PayingActivity.this, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                JSONArray lastSuccessAccounts = null;
                if (controllerResult.obj instanceof JSONArray) {
                    lastSuccessAccounts = (JSONArray) controllerResult.obj;
                }
                tryAutoSwitch(lastSuccessAccounts);
            }
        });
    }

    /**
     * A null or empty history goes straight to the home page. Otherwise a switch permit is
     * queried, and only a switchable permit is merged with the history into a target account; no
     * target means the home page is loaded.
     */
    private void tryAutoSwitch(JSONArray lastSuccessAccounts) {
        if (lastSuccessAccounts != null && lastSuccessAccounts.length() > 0) {
            new QuerySwitchAccountPermit() {
                @Override
                protected void result(SwitchAccountPermit switchAccountPermit) {
                    // prepare switch params
                    JSONArray historyAccounts = lastSuccessAccounts;
                    JSONObject targetAccountInfo = null;
                    if (switchAccountPermit != null && switchAccountPermit.switchable) {
                        targetAccountInfo = merge(historyAccounts, switchAccountPermit);
                    }
                    if (targetAccountInfo == null) {
                        queryHomePage();
                    } else {
                        JSONObject switchParams = new JSONObject();
                        LogicUtil.jsonPut(switchParams, "mainAccountId", PayData.mainAccountId);
                        // businessType 4 asks the switchAccount controller to switch to
                        // targetAccount.
                        LogicUtil.jsonPut(switchParams, "businessType", 4);
                        LogicUtil.jsonPut(switchParams, "targetAccount", targetAccountInfo);
                        // switchAccountPermit is non-null here, because targetAccountInfo is only
                        // set when the permit exists and is switchable.
                        LogicUtil.jsonPut(switchParams, "isSupportSmsLogin", switchAccountPermit.smsUseable);
                        LogicUtil.jsonPut(switchParams, "reRegisterSalt", switchAccountPermit.nonce);
                        ControllerRouter.route("switchAccount", PayingActivity.this, switchParams, new ControllerCallback() {

                            @Override
                            public void dealResult(ControllerResult controllerResult) {
                                // Only a successful switch clears the stored quickPayId. The home
                                // page is queried whatever the result.
                                if (controllerResult != null && controllerResult.isSuccess) {
                                    PayController controller = (PayController) ControllerRouter.getController("pay");
                                    if(controller != null) {
                                        controller.quickPayId = null;
                                    }
                                }
                                queryHomePage();
                            }
                        });
                    }
                }
            }.query(PayingActivity.this);
        } else {
            queryHomePage();
        }
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        // Keeps this page in a fixed orientation.
        return true;
    }

}
