/*
 * Subclasses implement result and may override switchAccountControllerResult. query stores a
 * successful permit in PayData.switchAccountPermit before calling result, while every failure path
 * calls result with null and leaves PayData untouched. The permit it delivers is what
 * goSwitchAccount and merge take. goSwitchAccount routes to the switchAccount controller and
 * passes that controller's answer to switchAccountControllerResult.
 */
package com.netease.epay.sdk.pay.biz;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks whether the payer may switch pay account; the answer is kept in PayData. A refused query
 * answers null (no switch).
 */
public abstract class QuerySwitchAccountPermit {

    protected abstract void result(SwitchAccountPermit switchAccountPermit);

    public void query(Activity activity) {
        // HttpClient needs a FragmentActivity. Any other activity, or null, gets a null result at
        // once and no request is made.
        if (!(activity instanceof FragmentActivity)) {
            result(null);
            return;
        }
        // Nothing is added to the builder's default body.
        HttpClient.startRequest("query_switch_account_permit.htm", new JsonBuilder().build(), false,
                (FragmentActivity) activity, new NetCallback<SwitchAccountPermit>() {
                    @Override
                    public void success(FragmentActivity act, SwitchAccountPermit permit) {
                        PayData.switchAccountPermit = permit;
                        result(permit);
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        // Every server failure becomes a null result; returning true reports the
                        // failure as handled here.
                        result(null);
                        return true;
                    }
                });
    }

    /**
     * Opens the account manager (switchAccount, businessType 3) when the permit allows a switch;
     * its result comes back through switchAccountControllerResult. A refused permit shows why.
     */
    protected void goSwitchAccount(SwitchAccountPermit permit, Fragment fragment, Activity activity) {
        // An explicit activity wins over the fragment's activity. With neither, host is null and
        // is still passed to the toast and to the route.
        Activity host = activity != null ? activity : fragment == null ? null : fragment.getActivity();
        // A null permit returns silently; a refused permit shows a toast only when it carries a
        // reason.
        if (permit == null || !permit.switchable) {
            if (permit != null && !TextUtils.isEmpty(permit.disableReason)) {
                ToastUtil.show(host, permit.disableReason);
            }
            return;
        }
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "mainAccountId", PayData.mainAccountId);
        LogicUtil.jsonPut(params, "businessType", 3);
        // smsUseable and nonce are copied from the permit under the key names the account manager
        // takes.
        LogicUtil.jsonPut(params, "isSupportSmsLogin", permit.smsUseable);
        LogicUtil.jsonPut(params, "reRegisterSalt", permit.nonce);
        // Nothing is returned here; the outcome arrives later through the route's callback.
        ControllerRouter.route("switchAccount", host, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                switchAccountControllerResult(controllerResult);
            }
        });
    }

    /** The account manager's answer; callers go on from it (reload or restore the pay page). */
    protected void switchAccountControllerResult(ControllerResult controllerResult) {
    }

    /**
     * The account to switch to from the history of accounts that paid under the main account:
     * the first one that is not the account paying now; null for none.
     */
    protected JSONObject merge(JSONArray historyAccounts, SwitchAccountPermit permit) {
        // Either argument being null gives null.
        if (historyAccounts == null || permit == null) {
            return null;
        }
        String current = com.netease.epay.sdk.base.core.BaseData.getBus().accountId;
        // Entries that are not JSON objects are skipped. For example, with history
        // [{accountId:"A"},{accountId:"B"}] and current account "A", B's object is returned; with
        // current "C", A's object is returned.
        for (int i = 0; i < historyAccounts.length(); i++) {
            JSONObject account = historyAccounts.optJSONObject(i);
            // A missing accountId reads as an empty string, so it never equals a non-empty current
            // id and that entry is chosen.
            if (account != null && !TextUtils.equals(current, account.optString("accountId"))) {
                return account;
            }
        }
        return null;
    }
}
