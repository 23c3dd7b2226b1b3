/*
 * Pre-check step that asks the server how the user's account is bound and picks the next screen.
 * execute posts query_account_bind_info.htm with an empty JSON body. In queryOnly mode it only
 * reports three booleans to the controller in an FC1642 event. Otherwise it keeps the result and
 * routes it through handleQueryResult. Server failures are forwarded to the controller with the
 * server's code and description.
 */
package com.netease.epaysdk.sac.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epaysdk.sac.QueryAccountBindInfoController;
import com.netease.epaysdk.sac.R;
import com.netease.epaysdk.sac.model.BindAccountInfo;
import com.netease.epaysdk.sac.model.MobileAccountInfo;
import com.netease.epaysdk.sac.model.PayAccount;

import java.util.List;

import org.json.JSONObject;

public class QueryAccoutBindInfoAction extends AbsPreCheckAction {

    /**
     * The constructor casts the given controller, so the action must be created with a
     * QueryAccountBindInfoController or construction throws ClassCastException.
     */
    final QueryAccountBindInfoController controller;
    private BindAccountInfo bindAccountInfo;

    public QueryAccoutBindInfoAction(SdkActivity activity, BaseController baseController) {
        super(activity, baseController);
        controller = (QueryAccountBindInfoController) baseController;
        this.controller.attachActivity(activity);
    }

    private void handleQueryResult(BindAccountInfo result) {
        // The checks run in priority order: a null result fails the flow, an existing URS binding
        // ends it with success, then pay accounts, then mobile info, and finally manual input. For
        // example, when bindUrsAccountFlag is true, any pay accounts in the same result are
        // ignored.
        if (result == null) {
            ExceptionUtil.uploadSentry("EP2301");
            ExitUtil.failCallback("FC1637", "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u6709\u8bef");
        } else if (result.bindUrsAccountFlag) {
            controller.markUrsAccountBound();
            controller.deal(new BaseEvent("000000", act.getString(R.string.epaysdk_sac_bind_urs_account), act));
        } else if (result.hasPayAccounts()) {
            showBindPayAccountList(result.payAccounts);
        } else if (result.hasMobileInfo()) {
            showConfirmMobileBindAccount(result.mobileInfo);
        } else {
            showInputBindAccount();
        }
    }

    private void showBindPayAccountList(List<PayAccount> payAccounts) {
        LogicUtil.showFragmentInActivity(PayAccountListFragment.newInstance(payAccounts), act);
    }

    private void showConfirmMobileBindAccount(MobileAccountInfo mobileAccountInfo) {
        LogicUtil.showFragmentInActivity(ConfirmMobileAccountFragment.newInstance(mobileAccountInfo), act);
    }

    private void showInputBindAccount() {
        LogicUtil.showFragmentInActivity(InputBindAccountFragment.newInstance(true), act);
    }


    /**
     * Replays routing with the cached result; before a successful query the cache is null, so this
     * takes the failure branch.
     */
    void showAgain() {
        handleQueryResult(bindAccountInfo);
    }

    @Override
    public void execute() {
        HttpClient.startRequest("query_account_bind_info.htm", new JsonBuilder().build(), false,
                act, new AbsNetCallback<BindAccountInfo>() {
                    @Override
                    public void success(FragmentActivity activity, BindAccountInfo result) {
                        // In query-only mode the result is not cached and no fragment is shown; a
                        // null result reports all three flags as false.
                        if (controller.queryOnly) {
                            // 只回传查询到的绑定信息
                            BaseEvent baseEvent = new BaseEvent("FC1642", "", act);
                            JSONObject jsonObject = new JSONObject();
                            LogicUtil.jsonPut(jsonObject, "bindUrsAccountFlag", result != null && result.bindUrsAccountFlag);
                            LogicUtil.jsonPut(jsonObject, "hasPayAccounts", result != null && result.hasPayAccounts());
                            LogicUtil.jsonPut(jsonObject, "hasMobileAccount", result != null && result.hasMobileInfo());
                            baseEvent.obj = jsonObject;
                            controller.deal(baseEvent);
                        } else {
                            bindAccountInfo = result;
                            handleQueryResult(result);
                            // Agreements are passed on after routing, and only when the server
                            // returned a body.
                            if (result != null) {
                                controller.setRegisterAgreements(result.registerAgreements);
                            }
                        }
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse ret) {
                        // The base handling runs first, then the controller receives the server's
                        // retcode and retdesc as its event.
                        super.onUnhandledFail(activity, ret);
                        controller.deal(new BaseEvent(ret.retcode, ret.retdesc, act));
                    }
                });
    }
}
